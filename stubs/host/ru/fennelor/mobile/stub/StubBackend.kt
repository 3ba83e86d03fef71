/*
 * Stand-in backend for the tests and the start: the servers the app talks to (EIOS and its proxy,
 * the XLSX schedule service, the app's admin/board/push/report API, the status API, the update
 * server and the СДО) can't be reached here. One in-process HTTP server on 127.0.0.1 serves each
 * of them under its prefix (/eios/, /eios-proxy/, /xlsx/, /admin/, /status/, /update/, /moodle/);
 * state lives in memory, seeded from seed.json, and every answer is computed from the request.
 */
package ru.fennelor.mobile.stub

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.time.temporal.IsoFields
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object StubBackend {

    private val gson = Gson()
    private var baseUrl: String? = null

    /** The seed as loaded; students, groups and courses are read from it. */
    lateinit var seed: JsonObject
        private set

    /** What the app has sent, for tests to check. */
    val posts = CopyOnWriteArrayList<JsonObject>()
    val scheduleReports = CopyOnWriteArrayList<JsonObject>()
    val bugReports = CopyOnWriteArrayList<JsonObject>()
    /** The last subscription sent for each push token. */
    val pushSubscriptions = ConcurrentHashMap<String, JsonObject>()
    /** Course module ids each login has marked done in the СДО. */
    val completed = ConcurrentHashMap<String, MutableSet<Int>>()

    /** False makes EIOS's own address drop every connection; its proxy still answers. */
    @Volatile
    var eiosReachable = true

    private val accessTokens = ConcurrentHashMap<String, JsonObject>()
    private val moodleTokens = ConcurrentHashMap<String, JsonObject>()
    private val boardTokens = ConcurrentHashMap<String, String>()
    private val nextPostId = AtomicInteger()

    /** Starts once, seeds the state, sets `svfu.backend`; later calls return the same URL. */
    @Synchronized
    fun start(): String {
        baseUrl?.let { return it }
        seed = StubBackend::class.java.getResourceAsStream("/seed.json")!!
            .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
        seed.objects("board").forEach { posts += it }
        nextPostId.set(posts.mapNotNull { it.int("id") }.maxOrNull() ?: 0)
        seed["moodle"].asJsonObject["completed"].asJsonObject.entrySet().forEach { (login, ids) ->
            completed[login] = ids.asJsonArray.map { it.asInt }.toMutableSet()
        }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        http.createContext("/") { handle(it) }
        http.start()
        val url = "http://127.0.0.1:${http.address.port}"
        baseUrl = url
        System.setProperty("svfu.backend", url)
        return url
    }

    private class Reply(val code: Int, val body: JsonElement?, val bytes: ByteArray? = null)

    private class Call(val ex: HttpExchange, val path: String) {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val params: Map<String, String> = decode(ex.requestURI.rawQuery) +
            if (ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")) decode(text) else emptyMap()
        val get = ex.requestMethod == "GET"
        val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        fun json(): JsonObject = JsonParser.parseString(text).asJsonObject
        fun int(name: String) = params[name]?.toIntOrNull()

        private fun decode(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
    }

    private fun handle(ex: HttpExchange) {
        val prefix = ex.requestURI.path.removePrefix("/").substringBefore('/')
        if (prefix == "eios" && !eiosReachable) {
            ex.close()
            return
        }
        val reply = try {
            val call = Call(ex, ex.requestURI.path.removePrefix("/$prefix/"))
            when (prefix) {
                "eios", "eios-proxy" -> eios(call)
                "xlsx" -> xlsx(call)
                "admin" -> admin(call)
                "status" -> if (call.path == "status") Reply(200, status()) else null
                "update" -> update(call)
                "moodle" -> moodle(call)
                else -> null
            } ?: Reply(404, obj("error" to "not found"))
        } catch (e: Exception) {
            Reply(500, obj("error" to e.toString()))
        }
        val bytes = reply.bytes ?: gson.toJson(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", if (reply.bytes != null) "application/octet-stream" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    // ── EIOS ────────────────────────────────────────────────────────────────

    private fun eios(c: Call): Reply? {
        if (c.path == "api/auth/token") return Reply(200, envelope(login(c.json())))
        val me = c.bearer?.let(accessTokens::get) ?: return Reply(401, obj("msg" to "Unauthorized"))
        val parts = c.path.split('/')
        return Reply(200, when {
            c.path.matches(Regex("api/students/\\d+/profile")) -> envelope(student("id", parts[2].toInt())?.let(::profile))
            c.path == "api/students/card" -> envelope(obj("studentCard" to card(me)))
            c.path == "api/rasp/current" -> groupOf(me).let { envelope(obj("__type" to "group", "id" to it.int("id"), "name" to it.str("name"))) }
            c.path == "api/rasp" -> envelope(groups().firstOrNull { it.int("id") == c.int("scheduleGroupId") }?.let { week(it, date(c)) })
            c.path == "api/zachbook" -> envelope(student("id", c.int("studentId"))?.let(::recordBook))
            c.path == "api/debts" -> envelope(student("id", c.int("studentId"))?.get("debts"))
            c.path == "api/journals" -> envelope(obj("returnList" to journals()
                .filter { it.int("group") == groupOf(me).int("id") && it.int("semester") == c.int("semestr") }
                .map { obj("id" to it.int("id"), "dis" to it.str("dis"), "teacherName" to it.str("teacherName")) }))
            parts.size == 3 && parts[1] == "journals" -> envelope(journals().firstOrNull { it.int("id") == parts[2].toIntOrNull() }?.let(::journal))
            else -> return null
        })
    }

    private fun login(req: JsonObject): JsonObject {
        val student = student("login", req.str("login"))
        if (student == null || student.str("password") != req.str("password")) {
            return obj("state" to -1, "msg" to "Неверный логин или пароль", "data" to null)
        }
        val token = UUID.randomUUID().toString()
        accessTokens[token] = student
        student["profile"].asJsonObject.addProperty("lastLogin", now())
        return envelope(obj("id" to student.int("id"), "accessToken" to token, "refreshToken" to UUID.randomUUID().toString()))
    }

    private fun profile(student: JsonObject): JsonObject = student["profile"].asJsonObject.deepCopy().apply {
        add("group", obj("item1" to groupOf(student).str("name")))
    }

    private fun card(student: JsonObject): JsonObject = student["card"].asJsonObject.deepCopy().apply {
        addProperty("fullName", student["profile"].asJsonObject.str("fullName"))
    }

    /** averageScore is the mean of the exam marks given so far. */
    private fun recordBook(student: JsonObject): JsonObject {
        val items = student["recordBook"].asJsonObject.objects("items")
        val marks = items.mapNotNull { MARK_SCORES[it.str("mark")] }
        return obj("averageScore" to marks.takeIf { it.isNotEmpty() }?.average(), "items" to items)
    }

    /** The group's lessons for the week holding [date]: odd ISO weeks take weekType 1, even ones 2. */
    private fun week(group: JsonObject, date: LocalDate): JsonObject {
        val monday = date.with(DayOfWeek.MONDAY)
        val parity = 2 - date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) % 2
        val lessons = group.objects("lessons").map { it.deepCopy() }
            .filter { (it.int("weekType") ?: 0).let { type -> type == 0 || type == parity } }
            .onEach {
                if (!it.has("weekType")) it.addProperty("weekType", 0)
                val day = monday.plusDays(it.int("weekDayNumber")!! - 1L)
                it.addProperty("dayLabel", day.format(DAY_LABEL).replaceFirstChar(Char::titlecase))
            }
        return obj("isCyclicalSchedule" to false, "rasp" to lessons, "lastUpdated" to now())
    }

    /** One row per student of the journal's group: "id" and a cell per date, null when unmarked. */
    private fun journal(j: JsonObject): JsonObject {
        val dates = j.objects("dates").map {
            val date = LocalDate.parse(it.str("date"))
            obj("dateID" to it.int("dateID"), "date" to "${date}T00:00:00", "hourNumber" to it.int("hourNumber"))
        }
        val rows = students().filter { it.int("group") == j.int("group") }.map { s ->
            JsonObject().apply {
                addProperty("id", s.int("id").toString())
                val marks = j["marks"].asJsonObject[s.str("login")]?.asJsonObject
                dates.forEach { d -> add(d.int("dateID").toString(), marks?.get(d.int("dateID").toString())) }
            }
        }
        return obj("journalInfo" to obj("dis" to j.str("dis"), "teacherName" to j.str("teacherName")),
            "journalDates" to dates, "journalData" to rows,
            "nullValueID" to seed.int("nullValueID"), "passValueID" to seed.int("passValueID"))
    }

    // ── XLSX schedule ───────────────────────────────────────────────────────

    private fun xlsx(c: Call): Reply? = when (c.path) {
        "groups" -> Reply(200, obj("institutes" to seed.objects("institutes").map {
            obj("key" to it.str("key"), "label" to it.str("label"), "name" to it.str("name"),
                "groups" to it.objects("groups").map { g -> g.str("name") })
        }))
        "rasp" -> Reply(200, groups().firstOrNull { it.str("name") == c.params["group"] }
            ?.let { envelope(week(it, date(c))) }
            ?: obj("state" to 0, "msg" to "Группа не найдена", "data" to null))
        else -> null
    }

    // ── Admin: check-in, push, reports, notifications, board ────────────────

    private fun admin(c: Call): Reply? = when (c.path) {
        "checkin" -> c.json().let { req ->
            val login = req.str("login")!!
            val reason = student("login", login)?.str("banReason")
            Reply(200, obj("banned" to (reason != null), "banReason" to reason,
                "boardToken" to boardTokens.getOrPut(login) { UUID.randomUUID().toString() }))
        }
        "push/subscribe" -> c.json().let { req ->
            pushSubscriptions[req.str("fcmToken")!!] = req
            val group = req.str("group")
            val subscribed = group != null && req["scheduleChanges"].asBoolean
            Reply(200, obj("ok" to true, "subscribed" to subscribed,
                "supported" to if (subscribed) groups().any { it.str("name") == group } else null))
        }
        "reports/schedule" -> { scheduleReports += c.json(); Reply(200, obj("ok" to true)) }
        "reports/bug" -> { bugReports += c.json(); Reply(200, obj("ok" to true)) }
        "notifications" -> Reply(200, gson.toJsonTree(seed.objects("notifications")
            .filter { (it.str("login") ?: c.params["login"]) == c.params["login"] && it.int("id")!! > (c.int("after") ?: 0) }
            .sortedByDescending { it.int("id") }))
        "board" -> board(c)
        else -> null
    }

    private fun board(c: Call): Reply {
        val req = if (c.get) null else c.json()
        val login = req?.str("login") ?: c.params["login"]
        val token = req?.str("token") ?: c.params["token"]
        if (login == null || boardTokens[login] != token) return Reply(401, obj("error" to "auth"))
        val student = student("login", login)
        student?.str("banReason")?.let { return Reply(403, obj("error" to "banned", "reason" to it)) }
        if (req == null) {
            return Reply(200, obj("messages" to posts.sortedByDescending { it.int("id") }.map {
                obj("id" to it.int("id"), "author" to it.str("author"), "text" to it.str("text"),
                    "createdAt" to it.str("createdAt"), "mine" to (it.str("login") == login))
            }))
        }
        student?.str("mutedUntil")?.takeIf { OffsetDateTime.parse(it).isAfter(OffsetDateTime.now()) }
            ?.let { return Reply(403, obj("error" to "muted", "until" to it)) }
        val text = req.str("text").orEmpty().trim()
        if (text.isEmpty() || text.length > 500) return Reply(400, obj("error" to "length"))
        val id = nextPostId.incrementAndGet()
        posts += obj("id" to id, "login" to login, "text" to text, "createdAt" to now(),
            "author" to (student?.get("profile")?.asJsonObject?.str("fullName") ?: login))
        return Reply(200, obj("id" to id))
    }

    private fun status(): JsonObject = seed["status"].asJsonObject.deepCopy().apply { addProperty("last_check", now()) }

    // ── Update server ───────────────────────────────────────────────────────

    private fun update(c: Call): Reply? {
        val u = seed["update"].asJsonObject
        val fileName = u.str("fileName")
        return when (c.path) {
            "latest" -> Reply(200, obj("version" to u.str("version"), "fileName" to fileName,
                "url" to "http://${c.ex.requestHeaders.getFirst("Host")}/update/files/$fileName",
                "uploadedAt" to u.str("uploadedAt"), "notes" to u.str("notes")))
            "files/$fileName" -> Reply(200, null, u.str("content")!!.toByteArray())
            else -> null
        }
    }

    // ── СДО ─────────────────────────────────────────────────────────────────

    private fun moodle(c: Call): Reply? {
        val p = c.params
        // Real Moodle's login/token.php also requires a service parameter and refuses the login
        // without one. Here the service parameter is ignored, and any username and password that
        // match a seeded student get a token.
        if (c.path == "login/token.php") {
            val student = student("login", p["username"])?.takeIf { it.str("password") == p["password"] }
                ?: return Reply(200, obj("error" to "Неверный логин или пароль", "errorcode" to "invalidlogin"))
            val token = UUID.randomUUID().toString().replace("-", "")
            moodleTokens[token] = student
            return Reply(200, obj("token" to token, "privatetoken" to UUID.randomUUID().toString()))
        }
        // Real Moodle's REST server answers in XML unless moodlewsrestformat=json is passed. This
        // stub ignores that parameter and always answers in JSON.
        if (c.path != "webservice/rest/server.php") return null
        val me = moodleTokens[p["wstoken"]]
            ?: return Reply(200, moodleError("invalidtoken", "Invalid token - token not found"))
        val login = me.str("login")!!
        val done = completed.getOrPut(login) { ConcurrentHashMap.newKeySet() }
        val courses = seed["moodle"].asJsonObject.objects("courses")
        fun course(id: Int?) = courses.firstOrNull { it.int("id") == id }
        // Real Moodle's core_webservice_get_site_info returns many site and user fields, such as
        // sitename, username and fullname. Here it returns only userid. Likewise,
        // core_enrol_get_users_courses returns only the five fields built below, not Moodle's full
        // course record.
        val answer: JsonElement = when (p["wsfunction"]) {
            "core_webservice_get_site_info" -> obj("userid" to me.int("id"))
            "core_enrol_get_users_courses" -> gson.toJsonTree(courses
                .filter { student("id", p["userid"])?.str("login") in it.strings("students") }
                .map { course ->
                    val tracked = course.objects("sections").flatMap { it.objects("modules") }.filter { it.int("completion")!! > 0 }
                    val progress = if (tracked.isEmpty()) null else 100.0 * tracked.count { it.int("id") in done } / tracked.size
                    obj("id" to course.int("id"), "fullname" to course.str("fullname"), "progress" to progress,
                        "completed" to (progress == 100.0), "lastaccess" to course.int("lastaccess"))
                })
            "core_course_get_contents" -> course(p["courseid"]?.toIntOrNull())?.let { course ->
                gson.toJsonTree(course.objects("sections").map { section ->
                    obj("id" to section.int("id"), "name" to section.str("name"), "modules" to section.objects("modules").map { m ->
                        m.deepCopy().apply {
                            addProperty("url", "${baseUrl}/moodle/mod/${m.str("modname")}/view.php?id=${m.int("id")}")
                            if (m.int("completion")!! > 0) add("completiondata", obj("state" to if (m.int("id") in done) 1 else 0))
                        }
                    })
                })
            } ?: moodleError("invalidrecord", "Can't find data record in database table course.")
            "core_completion_update_activity_completion_status_manually" -> {
                // Moodle answers this function with a status flag and a warnings list, and it
                // rejects activities that lack manual completion. This stub accepts any cmid,
                // including ones that belong to no course, and answers with an empty object.
                val cmid = p["cmid"]!!.toInt()
                if (p["completed"] == "1") done += cmid else done -= cmid
                JsonObject()
            }
            "mod_page_get_pages_by_courses" -> obj("pages" to seed["moodle"].asJsonObject.objects("pages")
                .filter { it.int("course") == p["courseids[0]"]?.toIntOrNull() })
            else -> moodleError("invalidfunction", "Invalid web service function")
        }
        return Reply(200, answer)
    }

    /**
     * Moodle's web service errors also carry an exception field that names the exception class;
     * these error objects leave it out.
     */
    private fun moodleError(code: String, message: String) =
        obj("errorcode" to code, "message" to message)

    // ── Seed look-ups and JSON helpers ──────────────────────────────────────

    private val MARK_SCORES = mapOf("Отлично" to 5, "Хорошо" to 4, "Удовлетворительно" to 3, "Неудовлетворительно" to 2)
    private val DAY_LABEL = DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.forLanguageTag("ru"))

    private fun now() = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()
    private fun date(c: Call) = c.params["date"]?.let(LocalDate::parse) ?: LocalDate.now()
    private fun students() = seed.objects("students")
    private fun student(key: String, value: Any?) = students().firstOrNull { it[key]?.asString == value?.toString() }
    private fun groups() = seed.objects("institutes").flatMap { it.objects("groups") }
    private fun groupOf(student: JsonObject) = groups().first { it.int("id") == student.int("group") }
    private fun journals() = seed.objects("journals")

    private fun envelope(data: Any?) =
        if (data == null) obj("state" to 0, "msg" to "Нет данных", "data" to null)
        else obj("state" to 1, "msg" to "", "data" to data)

    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
        JsonObject().apply { pairs.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }

    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.int(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asInt
    private fun JsonObject.objects(key: String) = getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()
    private fun JsonObject.strings(key: String): List<String?> = getAsJsonArray(key)?.map { it.asString }.orEmpty()
}
