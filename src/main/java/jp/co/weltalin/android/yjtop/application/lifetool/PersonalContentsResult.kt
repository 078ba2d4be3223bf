package jp.co.weltalin.android.yjtop.application.lifetool

import jp.co.weltalin.android.yjtop.domain.model.PersonalContents

/** Personal contents and whether they were just fetched ([response]) or are a cached copy. */
data class PersonalContentsResult(val personalContents: PersonalContents, val response: Boolean)
