package web

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/** Parses HTML text into a document whose text() is the plain text. */
object HtmlParser {
    @JvmStatic
    fun parse(html: String): Document = Jsoup.parse(html)
}
