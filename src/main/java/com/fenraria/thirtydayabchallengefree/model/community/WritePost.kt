package com.fenraria.thirtydayabchallengefree.model.community

/** Element type of WritePostListener's post list; nothing reads its fields. */
class WritePost
