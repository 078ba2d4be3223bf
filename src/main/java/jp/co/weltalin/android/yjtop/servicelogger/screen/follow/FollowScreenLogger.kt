package jp.co.weltalin.android.yjtop.servicelogger.screen.follow

/** The follow screens' log screen (the follow list module hands it to its service logger). */
class FollowScreenLogger
