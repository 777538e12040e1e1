// Stand-in of the app's back end for tests and the start: the routes of BackendServer and the data
// they keep in memory (profiles, vehicles, trips, rewards, schedules, matches, feedback ...), with
// seed data under resources stubs/backend/ for what the app only reads (region config and its
// fullurls, language CSVs, reward zones, partner users, surveys, device table). Its users are those of
// the sign-in service stand-in's pool (AWSMobileClient) as well as its own.
package stubs.backend

import com.amazonaws.mobile.client.AWSMobileClient
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Request and answer keys are those of the app's Gson entities (@SerializedName): ProfileHttp,
 * TripHttp, RFIncentiveHttp, RFScheduleHttp, RFMatchHttp, RFSocialHttp, RFRegionConfigHttp ...
 * Nothing is enforced beyond what the code implies: any Authorization / x-api-key is accepted.
 */
class BackendState {

    class Received(val route: String, val body: JsonElement, val headers: Map<String, String>)

    /** A route's refusal: answered as an envelope without Payload, whose errorMessage is [message]. */
    class Refused(override val message: String) : Exception(message)

    private class Req(val body: JsonObject) {
        fun str(key: String): String? = body.get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        fun id(vararg keys: String): String = keys.firstNotNullOfOrNull { str(it) } ?: ""
        fun int(key: String): Int = str(key)?.toDoubleOrNull()?.toInt() ?: 0
        fun obj(key: String): JsonObject = body.get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        fun arr(key: String): JsonArray = body.get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
    }

    private val gson: Gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
    private val iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)

    /** Size of the face model placeholder served for *.tflite (the size the app checks). */
    var modelSize = 23_650_552L
    /** audit / audit_code given to new trips and riders (0: none required). */
    var auditCode = 0

    /** Every POST in order (route, body, headers), for tests. */
    val received: MutableList<Received> = ArrayList()
    val profiles = LinkedHashMap<String, JsonObject>()
    val signatures = HashMap<String, JsonElement>()
    val userIds = HashMap<String, String>()
    val vehicles = LinkedHashMap<String, JsonObject>()
    val trips = LinkedHashMap<String, JsonObject>()
    val schedules = LinkedHashMap<String, JsonObject>()
    val connections = LinkedHashSet<Pair<String, String>>()
    val linkRequests = LinkedHashSet<Pair<String, String>>()
    val completedSurveys = HashMap<String, MutableSet<String>>()
    val fcmTokens = LinkedHashMap<String, JsonObject>()
    val feedback = ArrayList<JsonObject>()
    val creditRequests = ArrayList<JsonObject>()
    val entryAuditAnswers = ArrayList<JsonObject>()
    val groupShots = LinkedHashMap<String, JsonArray>()
    /** Routes out of reach: their requests get no answer (BackendServer closes the connection), for tests of offline paths. */
    val failing: MutableSet<String> = HashSet()
    /** The region served for every position in place of the seed's `rf` (e.g. "ut", the Utah region); null: the seed's. */
    var regionCode: String? = null

    private var base = ""
    private var seq = 0
    private var config = JsonObject()
    var incentives = JsonArray()
    private var seed = JsonObject()

    @Synchronized
    fun received(route: String): List<Received> = received.filter { it.route == route }

    @Synchronized
    fun reset(baseUrl: String) {
        base = baseUrl
        listOf(received, feedback, creditRequests, entryAuditAnswers).forEach { it.clear() }
        failing.clear()
        regionCode = null
        listOf(profiles, signatures, userIds, vehicles, trips, schedules, completedSurveys, fcmTokens, groupShots).forEach { it.clear() }
        connections.clear()
        linkRequests.clear()
        config = resource("region_config.json").asJsonObject
        incentives = resource("incentives.json").asJsonArray
        seed = resource("seed.json").asJsonObject
        seed["profile"].asJsonObject.addProperty("created_on", LocalDate.now().toString())
        seed["partners"].asJsonArray.map { it.asJsonObject }.forEach { partner ->
            val id = partner["user_id"].asString
            profiles[id] = newProfile(id).apply { listOf("name", "email", "phone_number").forEach { add(it, partner[it]) } }
            userIds[partner["phone_number"].asString] = id
            userIds[partner["email"].asString] = id
            partner["schedules"].asJsonArray.forEach { s -> schedules[s.asJsonObject["sched_id"].asString] = s.asJsonObject.deepCopy().also { it.addProperty("user_id", id) } }
        }
    }

    // A seed file with {base} replaced by this server's base URL
    private fun resource(name: String): JsonElement = JsonParser.parseString(text(name)!!.replace("{base}", base))

    private fun text(name: String): String? =
        BackendState::class.java.getResourceAsStream("/stubs/backend/$name")?.use { it.readBytes().toString(Charsets.UTF_8) }

    /** A downloadable file by name: the language CSVs and the device table. */
    fun file(name: String): ByteArray? = when {
        name == "pm_specify.json" || name.startsWith("lang_") && name.endsWith(".csv") ->
            (text(name) ?: if (name.endsWith(".csv")) "\"id_android\",\"text_eng_us\",\"screen\"\n" else null)?.toByteArray()
        else -> null
    }

    fun envelope(payload: JsonElement): String = gson.toJson(j(
        "ResponseCode" to 200, "ExecutedVersion" to "stand-in", "Message" to "OK", "Payload" to payload,
        "ApiRequestId" to "req-${++seq}", "LambdaRequestId" to "lambda-$seq", "AWSTraceId" to "trace-$seq"))

    fun error(code: Int, message: String): String = gson.toJson(j(
        "ResponseCode" to code, "ExecutedVersion" to "stand-in", "Message" to message,
        "errorType" to if (code == 404) "NotFound" else "ServerError", "errorMessage" to message))

    /** The answer's Payload for a POST to route [name], or null when no such route exists. */
    @Synchronized
    fun post(name: String, body: JsonElement, headers: Map<String, String>): JsonElement? {
        val clean = finite(body)
        received += Received(name, clean, headers)
        val handler = routes[name] ?: return null
        return gson.toJsonTree(handler(Req(if (clean.isJsonObject) clean.asJsonObject else JsonObject())))
    }

    // The app may send NaN / Infinity bare (serializeSpecialFloatingPointValues) but reads answers
    // strictly, so such values are kept as 0.
    private fun finite(e: JsonElement): JsonElement = when {
        e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, finite(v)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(finite(it)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString && e.asString in setOf("NaN", "Infinity", "-Infinity") -> JsonPrimitive(0)
        else -> e
    }

    private val routes = HashMap<String, (Req) -> Any>().apply {
        fun on(vararg names: String, handler: (Req) -> Any) = names.forEach { put(it, handler) }

        // Region config, localisation, assets
        on("get_region_parameters") { config.deepCopy().also { c -> regionCode?.let { c.addProperty("region_code", it) } } }
        on("debug_get_region_config") { r -> config.deepCopy().also { it.addProperty("region_code", r.str("region_code") ?: "rf") } }
        on("get_region_images") { j("image_version" to config["image_version"], "image" to config["image"]) }

        // Users and profiles
        on("get_profile") { r -> profileOut(r.id("user_name", "user_id")) }
        on("update_profile_info", "update_user_info") { r ->
            val p = stored(r.id("user_id"))
            mapOf("email" to "email", "first_name" to "name", "phone_number" to "phone_number",
                "transponder_id" to "transponder_id", "language" to "language").forEach { (from, to) -> r.str(from)?.let { p.addProperty(to, it) } }
            listOf("email", "phone_number").mapNotNull { r.str(it)?.takeIf(String::isNotEmpty) }.forEach { userIds[it] = r.id("user_id") }
            j("status" to true)
        }
        on("update_profile_picture") { r ->
            stored(r.id("user_name", "user_id")).apply { addProperty("image", r.str("profile_pic")); addProperty("photo_exist", true) }
            j("result" to true, "confidence" to 99.0, "message" to "Profile picture saved")
        }
        on("signature_upload") { r -> signatures[r.id("user_id")] = r.body["signature"] ?: JsonArray(); j("status" to true) }
        on("download_signature") { r ->
            val sig = signatures[r.id("user_id")]
            j("message" to if (sig == null) "No signature" else "OK", "user_id" to r.id("user_id"), "signature" to sig)
        }
        on("delete_user") { r ->
            val ids = r.arr("users").map { it.asString } + listOfNotNull(r.str("userName"))
            ids.forEach { id ->
                profiles.remove(id); signatures.remove(id); fcmTokens.remove(id)
                vehicles.values.removeIf { it.s("user_id") == id }
                schedules.values.removeIf { it.s("user_id") == id }
                userIds.values.removeIf { it == id }
            }
            j("status" to true)
        }
        on("cognito_delete_user") { j("status" to true) }
        // The user pool is the sign-in service stand-in's: a user exists once confirmed there (or with a profile here).
        on("check_user_exists") { r ->
            j("status" to (profiles.containsKey(r.id("user_id")) || AWSMobileClient.getInstance().statusOf(r.id("user_id")).let { it != null && it != "UNCONFIRMED" }))
        }
        // A phone number no one holds gets a new id; an email no one holds is not found.
        on("get_user_id_by") { r ->
            val keys = listOf(r.id("phone"), r.id("email").lowercase()).filter { it.isNotEmpty() }
            val id = AWSMobileClient.getInstance().userWith(r.id("phone"), r.id("email")) ?: keys.firstNotNullOfOrNull { userIds[it] }
                ?: if (r.id("phone").isEmpty()) throw Refused("User not found")
                else UUID.nameUUIDFromBytes(keys.firstOrNull().orEmpty().toByteArray()).toString()
            keys.forEach { userIds[it] = id }
            j("user_id" to id)
        }
        on("cognito_user_status") { j("user_status" to "CONFIRMED") }
        on("upload_fcm_token") { r -> fcmTokens[r.id("user_id")] = r.body; j("status" to true) }
        on("user_survey_check") { r ->
            val done = completedSurveys[r.id("user_id")].orEmpty()
            j("completed_surveys" to done.toList(), "active_surveys" to seed["surveys"].asJsonArray.map { it.asJsonObject }
                .filter { it.s("survey_id") !in done }.map { j("survey_link" to it["survey_link"], "survey_title" to it["survey_title"]) })
        }
        on("update_user_surveys") { r -> completedSurveys.getOrPut(r.id("user_id")) { LinkedHashSet() } += r.id("survey_id"); j("message" to "Survey updated") }
        on("sign_up_for_next_program") { r ->
            stored(r.id("user_id")).addProperty("next_program_signed_up", r.str("next_program_signed_up") != "false")
            j("status" to true)
        }
        on("utah_participant_check", "delete_utah_participant") { j("status" to true, "message" to "OK") }

        // Vehicles (VehicleInfo as sent to add_vehicle_info_new, plus vehicle_id)
        on("add_vehicle_info_new") { r ->
            val id = r.str("vehicle_id") ?: "V${1000 + vehicles.size + 1}"
            val v = vehicles[id] ?: JsonObject()
            r.body.entrySet().filter { !it.value.isJsonNull }.forEach { v.add(it.key, it.value) }
            v.addProperty("vehicle_id", id)
            vehicles[id] = v
            j("status" to true, "data" to v)
        }
        on("get_vehicle_by_user_id_new") { r ->
            val list = vehicles.values.filter { it.s("user_id") == r.id("user_id") }
            j("status" to list.isNotEmpty(), "data" to list)
        }
        on("delete_vehicle_info_new") { r -> j("status" to (vehicles.remove(r.id("vehicle_id")) != null)) }

        // Trips
        on("createtrip") { r -> createTrip(r) }
        on("updatetrip") { r ->
            trips[r.id("trip_id")]?.apply {
                r.body["current_location"]?.let { add("current_location", it) }
                r.str("direction")?.let { addProperty("direction", it) }
                addProperty("modified_on", now())
            }
            j("message" to "Trip updated", "trip_id" to r.id("trip_id"))
        }
        on("update_location") { r ->
            trips[r.id("trip_id")]?.apply {
                r.str("distance")?.let { addProperty("distance", it.toDouble()) }
                getAsJsonArray("route").addAll(r.arr("points"))
                r.arr("points").lastOrNull()?.asJsonObject?.let { p -> if (p.has("lat")) add("current_location", JsonArray().apply { add(p["lat"]); add(p["lng"]) }) }
                addProperty("modified_on", now())
            }
            j("message" to "Location updated", "trip_id" to r.id("trip_id"))
        }
        on("add_riders", "update_riders") { r ->
            val added = r.obj("riders").entrySet().associate { (k, v) -> k to riderStatus(v.asJsonObject) }
            trips[r.id("trip_id")]?.let { t ->
                added.forEach { (k, v) -> t.getAsJsonObject("rider_list").add(k, v) }
                t.addProperty("occupancy", t.getAsJsonObject("rider_list").size())
            }
            j("riders" to added)
        }
        on("clear_riders") { r ->
            trips[r.id("trip_id")]?.let { t -> t.getAsJsonObject("rider_list").entrySet().removeIf { it.key != t.s("owner_id") } }
            JsonObject()
        }
        on("closetrip", "close_offline_trip") { r -> closeTrip(r) }
        on("check_trip_status", "checktripstatus") { r -> tripStatus(r.id("owner_id", "user_id")) }
        on("trip_history") { r ->
            val all = trips.values.filter { it.has("owner_id") }
            val mine = userTrips(r.id("user_id"), r.str("start_time"), r.str("end_time"))
            j("status" to true, "total_rewarded_trips" to all.count { it.b("reward_granted") },
                "user_total_rewarded_trips" to userTrips(r.id("user_id"), null, null).count { it.b("reward_granted") }, "trip_array" to mine.map(::tripArray))
        }
        on("get_trips") { r -> userTrips(r.id("user_id"), r.str("from"), r.str("to")) }
        on("trip_count") { r ->
            val closed = userTrips(r.id("user_id"), null, null).filter { it.s("eventstatus") == "closed" }
            j("status" to true, "count" to closed.size,
                "region_tripsCount" to closed.count { it.s("region").equals(r.str("region") ?: it.s("region"), true) },
                "total_count" to userTrips(r.id("user_id"), null, null).size,
                "distance" to closed.sumOf { it["distance"]?.asDouble ?: 0.0 }, "message" to "",
                "promo_enabled" to config["config_settings"].asJsonObject.b("promo_enabled"), "promo_total" to 0, "promo_end" to 0,
                "total_trips_completed" to closed.size,
                "offline_trip_expiry_limit" to config["config_settings"].asJsonObject["offline_trip_expiry_time_limit"])
        }
        on("monthly_rider_trips") { r ->
            val month = LocalDate.now().toString().take(7)
            val rides = trips.values.filter { t -> t.s("owner_id") != r.id("user_id") && t.getAsJsonObject("rider_list")?.has(r.id("user_id")) == true && t.s("trip_date").startsWith(month) }
            j("monthly_trip_count" to rides.size, "monthly_passenger_distance" to rides.sumOf { it["distance"]?.asDouble ?: 0.0 })
        }
        on("photo_capture") { r ->
            groupShots[r.id("trip_id")] = r.arr("photos")
            trips[r.id("trip_id")]?.addProperty("photo_count", r.arr("photos").size())
            j("status" to true, "message" to "${r.arr("photos").size()} photos saved")
        }
        on("save_entry_audit_fail_answers") { r ->
            val id = "A${entryAuditAnswers.size + 1}"
            entryAuditAnswers += r.body.deepCopy().also { it.addProperty("entry_audit_fail_answer_id", id) }
            j("entry_audit_fail_answer_id" to id, "status" to true)
        }
        on("update_transponderid_midtrip") { r ->
            trips[r.id("trip_id")]?.addProperty("transponder_id", r.str("transponder_id"))
            j("status" to (trips[r.id("trip_id")] != null), "message" to "Transponder updated")
        }
        on("rider_status_update", "rider_trip_update") { j("result" to true, "message" to "OK") }
        on("get_rider_status") { r -> j("user_id" to r.id("user_id"), "audit_val" to 0, "audit_req" to auditCode) }

        // Faces
        on("facecount") { r -> j("result" to true, "confidence" to if (r.str("source_imageData") == r.str("target_imageData")) 100.0 else 99.0) }
        on("generate_embedding") { r -> j("embedding" to embedding(r.id("image"))) }

        // Rewards (incentives)
        on("get_rewards") { r ->
            incentives.map { it.asJsonObject }.filter { r.str("region_code") == null || it.s("region_code") == r.str("region_code") || incentives.none { i -> i.asJsonObject.s("region_code") == r.str("region_code") } }
        }
        on("validate_reward") { r -> claim(r) }
        on("enter_message_polygon") { r ->
            val polygon = incentive(r.id("reward_id"))?.getAsJsonArray("message_polygon")?.map { it.asJsonObject }?.firstOrNull { it.s("polygon_name") == r.str("polygon_name") }
            j("message" to mapOf("en" to (polygon?.s("message_accept")?.takeIf { it.isNotEmpty() } ?: "Noted")))
        }

        // Schedules and matches
        on("create_schedule", "update_user_schedule") { r ->
            val id = r.str("sched_id") ?: "S${1000 + schedules.size + 1}"
            val start = r.arr("start_point")
            val end = r.arr("end_point")
            schedules[id] = j("sched_id" to id, "sched_name" to r.str("sched_name"), "schedule" to r.obj("schedule"),
                "start_lat" to start.getOrNull(0), "start_lng" to start.getOrNull(1), "origin_address" to r.id("origin_address"),
                "end_lat" to end.getOrNull(0), "end_lng" to end.getOrNull(1), "destination_address" to r.id("destination_address"),
                "available" to "1", "active" to true, "user_id" to r.id("user_id"), "region_code" to r.str("region_code"))
            j("status" to true, "sched_id" to id)
        }
        on("delete_user_schedule") { r -> j("status" to (schedules.remove(r.id("sched_id")) != null)) }
        on("delete_all_schedules_user") { r -> schedules.values.removeIf { it.s("user_id") == r.id("user_id") }; j("status" to true) }
        on("get_user_schedule") { r -> j("status" to true, "message" to "", "data" to schedules.values.filter { it.s("user_id") == r.id("user_id") }) }
        on("retrieve_matches") { r -> matches(r.id("user_id")) }
        on("create_matching_connection") { r -> connections += r.id("user_id") to r.id("connection_user_id"); j("status" to true) }
        on("delete_matching_connection") { r ->
            connections -= r.id("user_id") to r.id("connection_user_id")
            connections -= r.id("connection_user_id") to r.id("user_id")
            j("status" to true)
        }
        on("start_conversation") { r -> linkRequests += r.id("source_user_id") to r.id("target_user_id"); j("status" to true) }
        on("permission_to_talk") { r ->
            val (a, b) = r.id("source_user_id") to r.id("target_user_id")
            j("permission" to ((a to b) in linkRequests && (b to a) in linkRequests || (a to b) in connections || (b to a) in connections),
                "request_sent" to ((a to b) in linkRequests))
        }

        // Feedback, credit requests and the fixed-URL services
        on("create-feedback", "create_feedback") { r ->
            val id = "B${feedback.size + 1}"
            feedback += r.body.deepCopy().also { it.addProperty("bug_id", id) }
            j("bug_id" to id, "bucket_name" to "feedback", "upload_image_key" to "$id/images", "upload_video_key" to "$id/videos",
                "upload_gpx_key" to "$id/gpx", "upload_log_key" to "$id/logs")
        }
        on("request_credit", "request-credit") { r ->
            creditRequests += r.body.deepCopy()
            trips[r.id("trip_id")]?.addProperty("credit_requested", true)
            j("message" to "Credit request received", "survey_link" to "", "trip_id" to r.id("trip_id"))
        }
        on("voice_check", "voice-cmd-analyze", "cognito_attempt") { j("status" to true) }
        on("carrierlookup") { j("warn" to false, "carrier" to "Stand-in Mobile") }
    }

    // region Profiles

    private fun newProfile(id: String): JsonObject = seed["profile"].asJsonObject.deepCopy().apply {
        userIds.entries.firstOrNull { it.value == id && it.key.startsWith("+") }?.let { addProperty("phone_number", it.key) }
        userIds.entries.firstOrNull { it.value == id && it.key.contains('@') }?.let { addProperty("email", it.key) }
        AWSMobileClient.getInstance().attributesOf(id)?.let { attributes ->
            mapOf("given_name" to "name", "email" to "email", "phone_number" to "phone_number").forEach { (from, to) -> attributes[from]?.let { addProperty(to, it) } }
        }
    }

    fun stored(id: String): JsonObject = profiles.getOrPut(id) { newProfile(id) }

    private fun profileOut(id: String): JsonObject = (profiles[id] ?: newProfile(id)).deepCopy()

    // endregion

    // region Trips

    private fun createTrip(r: Req): JsonObject {
        val id = "T${System.currentTimeMillis()}${trips.size + 1}"
        val owner = r.id("owner_id")
        val epoch = r.str("start_time_from_epoch")?.toDoubleOrNull()?.toLong()?.takeIf { it > 0 } ?: System.currentTimeMillis()
        val start = Instant.ofEpochMilli(epoch)
        val riders = JsonObject()
        r.obj("riders").entrySet().forEach { (k, v) -> riders.add(k, riderStatus(v.asJsonObject)) }
        if (riders.size() == 0) riders.add(owner, riderStatus(j("id" to owner, "name" to profileOut(owner).s("name"))))
        trips[id] = j("trip_id" to id, "owner_id" to owner, "region" to r.id("region_code"), "isAdHocTrip" to (r.str("isAdHocTrip") == "true"),
            "vehicle_plate" to r.id("vehicle_plate"), "transponder_id" to r.id("transponder_id"), "vehicle_id" to r.str("vehicle_id"),
            "start_location" to r.arr("start_location"), "start_location_address" to r.id("start_location_address"),
            "start_type" to r.id("start_type"), "bundle_id" to r.str("bundle_id"), "version" to r.str("version"),
            "start_time_from" to iso.format(start), "start_time_from_epoch" to epoch, "trip_date" to start.toString().take(10),
            "modified_on" to now(), "eventstatus" to "ongoing", "distance" to 0.0, "route" to JsonArray(),
            "current_location" to r.arr("start_location"), "direction" to "X", "rider_list" to riders, "occupancy" to riders.size(),
            "audit_code" to auditCode, "is_facecount" to true, "is_valid" to false, "records" to JsonArray(),
            "reward_granted" to false, "end_time" to "", "end_time_epoch" to 0, "end_location_address" to "", "auto_close" to false)
        return j("message" to "Trip created", "start_time" to iso.format(start), "trip_id" to id, "audit" to auditCode,
            "audit_code" to auditCode, "riders" to riders, "survey_Link" to "")
    }

    // RiderStatus from a RiderEntry / RiderUpdateStatus
    private fun riderStatus(entry: JsonObject): JsonObject = entry.deepCopy().apply {
        if (!has("name")) addProperty("name", "")
        if (!has("bound")) addProperty("bound", 0)
        if (!has("audit_val")) addProperty("audit_val", 1)
        if (!has("audit_real")) addProperty("audit_real", 1)
        addProperty("audit_req", auditCode)
        if (!has("distance")) addProperty("distance", 0.0)
        if (!has("masked")) addProperty("masked", false)
        if (!has("exit_masked")) addProperty("exit_masked", false)
        if (!has("is_left")) addProperty("is_left", false)
    }

    private fun closeTrip(r: Req): JsonObject {
        val id = r.id("trip_id")
        val t = trips.getOrPut(id) { j("trip_id" to id, "eventstatus" to "ongoing", "route" to JsonArray(), "rider_list" to JsonObject(), "records" to JsonArray()) }
        val end = r.str("end_time_epoch")?.toDoubleOrNull()?.toLong()?.takeIf { it > 0 } ?: System.currentTimeMillis()
        t.addProperty("eventstatus", "closed")
        t.addProperty("auto_close", r.str("auto_close") == "true")
        r.body["current_location"]?.let { t.add("current_location", it) }
        t.addProperty("end_location_address", r.id("end_address"))
        t.getAsJsonArray("route").addAll(r.arr("route_points"))
        t.addProperty("occupancy", r.int("occupancy"))
        r.str("distance")?.let { t.addProperty("distance", it.toDouble()) }
        listOf("vehicle_id", "tvl_status", "tvl_as_of_file").forEach { k -> r.str(k)?.let { t.addProperty(k, it) } }
        t.addProperty("photo_count", r.int("photo_count"))
        t.addProperty("started_offline", r.str("started_offline") == "true")
        t.addProperty("ended_offline", r.str("ended_offline") == "true")
        t.addProperty("end_time_epoch", end)
        t.addProperty("end_time", iso.format(Instant.ofEpochMilli(end)))
        t.addProperty("modified_on", now())
        r.obj("riders").entrySet().forEach { (k, v) -> t.getAsJsonObject("rider_list").add(k, v) }
        r.arr("pending_rewards").forEach { p -> addRecord(t, p.asJsonObject.deepCopy().apply { addProperty("granted", true); addProperty("claimed_offline", true) }) }
        t.addProperty("is_valid", r.int("occupancy") >= 2)
        t.addProperty("reward_granted", t.getAsJsonArray("records").size() > 0)
        return j("eventstatus" to "closed", "survey_Link" to "", "reward_status" to if (t.b("reward_granted")) "granted" else "none")
    }

    private fun addRecord(trip: JsonObject, record: JsonObject) {
        val records = trip.getAsJsonArray("records")
        if (records.none { it.asJsonObject.s("reward_id") == record.s("reward_id") && it.asJsonObject.s("offer_id") == record.s("offer_id") }) {
            if (!record.has("type")) incentive(record.s("reward_id"))?.let { record.add("type", it["type"]) }
            records.add(record)
        }
    }

    private fun tripStatus(owner: String): JsonObject {
        val mine = trips.values.filter { it.s("owner_id") == owner }
        val ongoing = mine.lastOrNull { it.s("eventstatus") == "ongoing" }
        val last = mine.lastOrNull { it.s("eventstatus") == "closed" }
        return j("active_trip" to (ongoing != null), "last_trip" to last?.s("trip_id"), "auto_close" to (last?.b("auto_close") ?: false),
            "trip_data" to ongoing, "survey_Link" to "", "promo_achieved" to false, "daily_limit_achieved" to false, "program_expired" to false,
            "next_program_signed_up" to (profiles[owner]?.b("next_program_signed_up") ?: false), "inactive_user" to false)
    }

    // The user's trips, newest first, started within [from, to] when those parse as dates
    private fun userTrips(user: String, from: String?, to: String?): List<JsonObject> {
        val lo = epoch(from)
        val hi = epoch(to)?.let { if (to!!.length <= 10) it + 86_400_000L - 1 else it }
        return trips.values.filter { t ->
            val at = t["start_time_from_epoch"]?.asLong ?: 0L
            t.s("owner_id") == user && (lo == null || at >= lo) && (hi == null || at <= hi)
        }.reversed().map { it.deepCopy() }
    }

    // ProfileHttp.Response.TripArray of a kept trip
    private fun tripArray(t: JsonObject): JsonObject = j("trip_id" to t["trip_id"], "auto_close" to t["auto_close"],
        "occupancy" to t["occupancy"], "is_valid" to t["is_valid"], "license_plate" to t["vehicle_plate"], "transponder_id" to t["transponder_id"],
        "reported_time" to (t.s("end_time").ifEmpty { t.s("start_time_from") }.ifEmpty { "none" }),
        "rewards" to t.getAsJsonArray("records").map { it.asJsonObject }.map { rec ->
            j("claim_time" to rec["claim_time"], "name" to rec["name"], "reward_id" to rec["reward_id"], "claimed_offline" to rec["claimed_offline"],
                "type" to rec["type"], "claimed_method" to rec["claim_method"], "offer_id" to rec["offer_id"], "cluster_code" to rec["cluster_id"],
                "granted" to rec["granted"])
        })

    private fun epoch(value: String?): Long? = value?.let {
        runCatching { Instant.parse(it).toEpochMilli() }.getOrNull()
            ?: runCatching { LocalDate.parse(it.take(10)).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() }.getOrNull()
            ?: it.toLongOrNull()
    }

    // endregion

    // region Rewards

    private fun incentive(id: String?): JsonObject? = incentives.map { it.asJsonObject }.firstOrNull { it.s("reward_id") == id }

    // RFIncentiveHttp.Response.Claim: {offer id: {valid, message}}; granted offers are kept on the trip
    private fun claim(r: Req): JsonObject {
        val incentive = incentive(r.str("reward_id"))
        val occupancy = r.int("occupancy")
        val result = JsonObject()
        r.arr("offer_list").map { it.asString }.forEach { offerId ->
            val offer = incentive?.getAsJsonArray("offers")?.map { it.asJsonObject }?.firstOrNull { it.s("offer_id") == offerId }
            val need = offer?.get("occupancy")?.asInt ?: 0
            val valid = offer != null && offer.b("active") && occupancy >= need
            val message = when {
                offer == null -> "Unknown offer $offerId"
                valid -> "${incentive.s("name")}: reward granted"
                else -> "${incentive.s("name")}: $need people needed, $occupancy counted"
            }
            result.add(offerId, j("valid" to valid, "message" to message))
            if (valid) trips[r.id("trip_id")]?.let { t ->
                addRecord(t, j("reward_id" to incentive!!["reward_id"], "name" to incentive["name"], "offer_id" to offerId,
                    "claim_time" to (r.str("claim_time") ?: now()), "succeed_msg" to message, "cluster_id" to incentive["reward_id"],
                    "spot_id" to incentive["reward_id"], "claim_method" to r.int("claim_method"), "type" to incentive["type"],
                    "granted" to true, "claimed_offline" to false))
                t.addProperty("reward_granted", true)
            }
        }
        return result
    }

    // endregion

    // region Matches, faces, routing

    // Other users' schedules sharing a weekday with one of the user's, starting and ending within 5 km
    private fun matches(user: String): List<JsonObject> {
        val mine = schedules.values.filter { it.s("user_id") == user }
        return mine.flatMap { m ->
            schedules.values.filter { o ->
                o.s("user_id") != user && o.b("active") &&
                    o.getAsJsonObject("schedule").keySet().any { m.getAsJsonObject("schedule").has(it) } &&
                    km(m.d("start_lat"), m.d("start_lng"), o.d("start_lat"), o.d("start_lng")) <= 5.0 &&
                    km(m.d("end_lat"), m.d("end_lng"), o.d("end_lat"), o.d("end_lng")) <= 5.0
            }.map { o ->
                val day = o.getAsJsonObject("schedule").keySet().first { m.getAsJsonObject("schedule").has(it) }
                j("matched_user" to o["user_id"], "start_time" to o.getAsJsonObject("schedule").getAsJsonArray(day).firstOrNull()?.asString.orEmpty(),
                    "parent_sched_id" to m["sched_id"], "sched_id" to o["sched_id"])
            }
        }
    }

    // A unit vector of 512 floats fixed by the image, so the same picture gives the same signature
    private fun embedding(image: String): List<Float> {
        val random = java.util.Random(image.hashCode().toLong())
        val v = List(512) { random.nextGaussian() }
        val norm = sqrt(v.sumOf { it * it })
        return v.map { (it / norm).toFloat() }
    }

    /** GraphHopper-shaped answer (RouteInfo, no envelope): one straight path between two "lat,lng" points. */
    fun route(points: List<String>): String {
        val (a, b) = (points + points + listOf("0,0", "0,0")).take(2).map { p -> p.split(',').map { it.trim().toDoubleOrNull() ?: 0.0 } }
        // Distance here is the great-circle length between the two points, and time assumes a
        // steady 13.9 m/s, so 1,390 m gives 100,000 ms. GraphHopper instead measures along the
        // road network and returns one instruction per turn. This answer always has one Continue
        // and one Arrive instruction, and its snapped waypoints are the raw input points, not
        // points moved onto roads.
        val meters = km(a[0], a[1], b[0], b[1]) * 1000
        val millis = (meters / 13.9 * 1000).roundToLong()
        val line = polyline(listOf(a, b))
        val path = j("distance" to meters, "weight" to meters, "time" to millis, "transfers" to 0, "description" to emptyList<String>(),
            "points_encoded" to true, "bbox" to listOf(minOf(a[1], b[1]), minOf(a[0], b[0]), maxOf(a[1], b[1]), maxOf(a[0], b[0])),
            "points" to line, "snapped_waypoints" to line, "ascend" to 0, "descend" to 0, "legs" to emptyList<String>(),
            "instructions" to listOf(
                j("distance" to meters, "heading" to 0.0, "sign" to 0, "interval" to listOf(0, 1), "text" to "Continue", "time" to millis, "street_name" to ""),
                j("distance" to 0.0, "sign" to 4, "interval" to listOf(1, 1), "text" to "Arrive at destination", "time" to 0, "street_name" to "")))
        return gson.toJson(j("hints" to j("visited_nodes.sum" to 2, "visited_nodes.average" to 2),
            "info" to j("copyrights" to listOf("stand-in"), "took" to 0), "paths" to listOf(path)))
    }

    // Encoded polyline (precision 1e5) of [lat, lng] points
    private fun polyline(points: List<List<Double>>): String = buildString {
        var lastLat = 0L
        var lastLng = 0L
        points.forEach { p ->
            val lat = (p[0] * 1e5).roundToLong()
            val lng = (p[1] * 1e5).roundToLong()
            listOf(lat - lastLat, lng - lastLng).forEach { delta ->
                var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
                while (v >= 0x20) { append(((0x20 or (v and 0x1f).toInt()) + 63).toChar()); v = v shr 5 }
                append((v.toInt() + 63).toChar())
            }
            lastLat = lat
            lastLng = lng
        }
    }

    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        return 6371.0 * 2 * atan2(sqrt(h), sqrt(1 - h))
    }

    // endregion

    // region JSON helpers

    private fun now(): String = iso.format(Instant.now())

    private fun j(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
        pairs.forEach { (k, v) -> if (v != null) add(k, if (v is JsonElement) v else gson.toJsonTree(v)) }
    }

    private fun JsonObject.s(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    private fun JsonObject.b(key: String): Boolean = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
    private fun JsonObject.d(key: String): Double = get(key)?.takeIf { it.isJsonPrimitive }?.asDouble ?: 0.0
    private fun JsonArray.getOrNull(i: Int): JsonElement? = if (i < size()) get(i) else null

    // endregion
}
