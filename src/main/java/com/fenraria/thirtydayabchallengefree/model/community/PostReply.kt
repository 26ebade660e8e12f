package com.fenraria.thirtydayabchallengefree.model.community

/** A comment on a post: one field of the document PostComments/<postId>. */
class PostReply(
    var createdDate: String,
    var authorId: String,
    var id: String,
    var likeByMe: String,
    var likeCount: String,
    var text: String,
    var userName: String,
    var profilePic: String,
    var gender: String
) {
    /** True when the signed-in user has liked this comment. */
    var isCommentLike: Boolean = false
}
