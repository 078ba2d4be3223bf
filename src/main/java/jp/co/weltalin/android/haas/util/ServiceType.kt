/*
 * Lists the service and worker identifiers that the state objects report. Because it implements
 * the location, store-visit and Agoop service type interfaces, one value can be passed wherever
 * any of those modules expects its own service type, which is how HaasSdkState takes a ServiceType
 * for all three. Each constant carries a string value.
 */
package jp.co.weltalin.android.haas.util

import jp.co.weltalin.android.haas.agoop.util.AgoopServiceType
import jp.co.weltalin.android.haas.location.util.HaasServiceType
import jp.co.weltalin.android.haas.storevisit.common.util.SvServiceType

internal enum class ServiceType(
    override val value: String
) : HaasServiceType, SvServiceType, AgoopServiceType {

    /**
     * Every value string matches its constant name, so the name and the value give the same text.
     */
    SavePointWorker("SavePointWorker"),
    SendPointWorker("SendPointWorker"),
    SaveSvLocationWorker("SaveSvLocationWorker"),

    SaveHaasLocationWorker("SaveHaasLocationWorker"),
    SendLocationWorker("SendLocationWorker"),
    SaveSensorEventWorker("SaveSensorEventWorker"),
    SendLastLocationWorker("SendLastLocationWorker"),
    UserBasicInfoWorker("UserBasicInfoWorker"),

    AgoopJobIntentService("AgoopJobIntentService"),

    HaasNetworkLogging("HaasNetworkLogging"),

    PredictEdgeWorker("PredictEdgeWorker"),

    /**
     * SetScheduleUseCase passes this tag when it builds the force-stop check request.
     */
    SetSchedule("SetSchedule"),

    // the services the system starts (JobScheduler jobs and intent services)
    PredictPolygonBackgroundService("PredictPolygonBackgroundService"),
    PredictPolygonJobService("PredictPolygonJobService"),
    SaveHaasLocationService("SaveHaasLocationService"),
    SaveLocationBackgroundService("SaveLocationBackgroundService"),
    SaveLocationJobService("SaveLocationJobService"),
    SavePointBackgroundService("SavePointBackgroundService"),
    SavePointJobService("SavePointJobService"),
    SavePointService("SavePointService"),
    SaveSvLocationJobService("SaveSvLocationJobService"),
    SaveSvLocationService("SaveSvLocationService"),
    SendLocationJobService("SendLocationJobService"),
    SendPointJobService("SendPointJobService"),
    UserBasicInfoJobService("UserBasicInfoJobService"),

    /**
     * Nothing in this enum maps a string back to a constant, so Unknown is only ever chosen
     * explicitly by callers.
     */
    Unknown("Unknown")
}
