package jp.co.weltalin.android.yjtop.home.tabpage

/** A page of the app a promotion's link may open: the bottom tabs and the other first-layer screens. */
sealed class TabPage

class HomeTabPage : TabPage()
class TrendTabPage : TabPage()
class ToolsTabPage : TabPage()
class FollowTabPage : TabPage()
class AssistTabPage : TabPage()
class ServiceTabPage : TabPage()
class BrowserTabPage : TabPage()
class MiscTabPage : TabPage()

/** The pages a link is looked up in, in order. */
class TabPageListHolder(val pages: List<TabPage>)
