package com.fenraria.thirtydayabchallengefree.model.community

import java.io.Serializable

/**
 * A forum post: the fields of a document in the Firestore collection "Post" (Category, Hashtag,
 * CommentsCount, "Created Date", UserName, authorId, description, imageTitle, likesCount,
 * ProfilePic, Gender); postId is the document id. Passed between screens as a Serializable extra.
 */
class Post(
    var postId: String = "",
    var userName: String? = "",
    var authorId: String? = "",
    var category: String? = "",
    var hashtag: String? = "",
    var description: String? = "",
    var imageTitle: String? = "",
    var profilePic: String? = "",
    var gender: String? = "",
    var likesCount: String? = "0",
    var commentsCount: String = "0",
    /** "yyyy-MM-dd'T'HH:mm:ss.SSSZ" */
    var createdAt: String = ""
) : Serializable
