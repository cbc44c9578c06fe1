/*
 * Holds the ids of the cross-sell list views, each read from the generated R.id class.
 */
package res;

/** View ids of the cross-sell lists under the names the product page uses. */
public final class Ids {
    /**
     * The fields come in pairs: a name, and the same name ending in _top. The two ids of a pair
     * are distinct, so a lookup must use the id of the copy it means.
     */
    public static final int content_container = R.id.content_container;
    public static final int content_container_top = R.id.content_container_top;
    public static final int cross_sell_title = R.id.cross_sell_title;
    public static final int cross_sell_title_top = R.id.cross_sell_title_top;
    public static final int crosssell_listview = R.id.crosssell_listview;
    public static final int crosssell_listview_top = R.id.crosssell_listview_top;
    public static final int crosssell_progress_wheel = R.id.crosssell_progress_wheel;
    public static final int crosssell_progress_wheel_top = R.id.crosssell_progress_wheel_top;
    public static final int linear_horrizontal_list = R.id.linear_horrizontal_list;
    public static final int linear_horrizontal_list_top = R.id.linear_horrizontal_list_top;
}
