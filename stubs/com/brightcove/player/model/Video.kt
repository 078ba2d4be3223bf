// Stand-in for the Brightcove Player SDK's video model (com.brightcove.player, vendor repository, not served):
// a video, its source collections by delivery type, and their sources (address and properties).
package com.brightcove.player.model

class Video(val sourceCollections: Map<DeliveryType, SourceCollection>)

class SourceCollection(val sources: Set<Source>)

class Source(val url: String, val properties: Map<String, Any>)

enum class DeliveryType { DASH, HLS, MP4, UNKNOWN }
