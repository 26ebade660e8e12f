package com.fenraria.thirtydayabchallengefree.utility

/** Holds the intent-extra key that the image pickers read. */
class HiddenActivity {
    companion object {
        const val ALLOW_MULTIPLE_IMAGES = "allow_multiple_images"
    }
}
