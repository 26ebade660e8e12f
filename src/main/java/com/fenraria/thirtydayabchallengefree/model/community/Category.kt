package com.fenraria.thirtydayabchallengefree.model.community

import java.io.Serializable

/** A post category; isSelected marks the chosen one in the category lists. */
class Category(var id: String, var name: String, var isSelected: Boolean) : Serializable
