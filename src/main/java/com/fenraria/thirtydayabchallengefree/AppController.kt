package com.fenraria.thirtydayabchallengefree

/** Named only for its log tag (SampleApplication1.TAG). */
class AppController
