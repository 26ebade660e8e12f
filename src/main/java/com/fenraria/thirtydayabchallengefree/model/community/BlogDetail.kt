package com.fenraria.thirtydayabchallengefree.model.community

import java.io.Serializable

/** A blog article; body_html is an HTML fragment shown in a WebView. */
class BlogDetail(
    var title: String? = "",
    var tags: String? = "",
    var imgUrl: String = "",
    var body_html: String = ""
) : Serializable
