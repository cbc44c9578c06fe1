package wa

/** The drawables SDK configuration and notifications name by id, under the helpers' package name. */
typealias AppDrawableIds = resources.AppDrawableIds
