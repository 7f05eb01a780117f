/*
 * Stand-in for the vendor's web API server, for tests and the start command; not part of the app.
 * Holds the data (seeded from stubs/seed.json, changed in memory by requests) and computes the
 * answer of every endpoint the app calls from that data and the request's form parameters.
 * An unknown session_id is answered {"status":"session_expired"}; a refused request
 * {"status":"failed","message":...}.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

class StubApi {
    static final int PAGE_SIZE = 30;
    static final long DAY = 86_400_000L;
    static final List<String> STOP_WORDS = Arrays.asList("STOP", "STOPALL", "UNSUBSCRIBE", "CANCEL", "END", "QUIT");
    static final List<String> START_WORDS = Arrays.asList("START", "UNSTOP", "YES");

    static class Account {
        String id, email, password, first, last, phone, code, token = "", device = "";
        boolean verified, notifications = true;
        List<String> fbos = new ArrayList<>();
    }

    static class Fbo {
        String id, name, site, twilio, cap;
        boolean showInfo;
        Set<String> states = new LinkedHashSet<>();
    }

    static class Prospect {
        String id, fbo, sites, first, last, email, phone, state, investment, contact;
        boolean isNew, archived, dncRed;
        List<String> checks = new ArrayList<>();
        long created;
    }

    /** One history entry: a lead, text (MESSAGE), email, call (PHONE) or note. */
    static class Entry {
        String id, prospect, h, t, msg, subject = "", conv = "", chain = "";
        long at;
        boolean seen, archived;
    }

    static class Notice {
        String id, account, type, message;
        Entry entry;
        boolean read;
    }

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JsonObject body;

        Fail(JsonObject body) {
            super(body.toString(), null, false, false);
            this.body = body;
        }
    }

    final JsonObject seed;
    long now;
    int nextId, nextProspect;
    Map<String, Account> accounts, sessions;
    Map<String, Fbo> fbos;
    Map<String, Prospect> prospects;
    List<Entry> history;
    List<Notice> notices;
    Map<String, String> states;
    JsonArray outbox, devices;
    final Random random = new Random();

    StubApi(JsonObject seed) {
        this.seed = seed;
        reset();
    }

    // ---------------------------------------------------------------- seed

    synchronized void reset() {
        now = clock();
        nextId = 1000;
        nextProspect = 2000;
        accounts = new LinkedHashMap<>();
        sessions = new HashMap<>();
        fbos = new LinkedHashMap<>();
        prospects = new LinkedHashMap<>();
        history = new ArrayList<>();
        notices = new ArrayList<>();
        states = new LinkedHashMap<>();
        outbox = new JsonArray();
        devices = new JsonArray();
        for (JsonElement s : seed.getAsJsonArray("states")) {
            states.put(s.getAsString().substring(0, 2), s.getAsString().substring(3));
        }
        for (JsonElement e : seed.getAsJsonArray("franchises")) {
            JsonObject o = e.getAsJsonObject();
            Fbo f = new Fbo();
            f.id = str(o, "fbo_id");
            f.name = str(o, "fbo_name");
            f.site = str(o, "site_id");
            f.twilio = str(o, "twilio");
            f.cap = str(o, "cap");
            f.showInfo = o.get("show_business_info").getAsBoolean();
            f.states.addAll(strings(o, "states"));
            fbos.put(f.id, f);
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = str(o, "user_account_id");
            a.email = str(o, "email");
            a.password = str(o, "password");
            a.first = str(o, "first_name");
            a.last = str(o, "last_name");
            a.phone = str(o, "phone");
            a.code = str(o, "invitation_code");
            a.fbos.addAll(strings(o, "fbos"));
            accounts.put(a.id, a);
        }
        Map<String, Entry> notify = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("prospects")) {
            JsonObject o = e.getAsJsonObject();
            Prospect p = newProspect(str(o, "fbo"), str(o, "sites"), str(o, "first"), str(o, "last"), str(o, "email"), str(o, "phone"),
                    str(o, "state"), str(o, "investment"), str(o, "contact"), strings(o, "checks"));
            p.isNew = flag(o, "new");
            p.archived = flag(o, "archived");
            p.dncRed = flag(o, "dnc_red");
            Map<String, String[]> convs = new HashMap<>();
            for (JsonElement he : o.getAsJsonArray("history")) {
                JsonObject h = he.getAsJsonObject();
                Entry entry = addEntry(p, str(h, "h"), str(h, "t"), str(h, "msg"), now - (long) (h.get("ago").getAsDouble() * DAY));
                entry.subject = str(h, "subject");
                if (h.has("conv")) {
                    String[] ids = convs.computeIfAbsent(str(h, "conv"), k -> new String[]{newId(), newId()});
                    entry.conv = ids[0];
                    entry.chain = ids[1];
                }
                if (flag(h, "seen")) {
                    entry.seen = entry.archived = true;
                }
                if (flag(h, "notify")) {
                    notify.put(entry.id, entry);
                }
            }
        }
        JsonObject g = seed.getAsJsonObject("generate");
        List<String> first = strings(g, "first"), last = strings(g, "last"), st = strings(g, "states"), inv = strings(g, "investments"),
                contacts = strings(g, "contacts"), replies = strings(g, "replies"), types = strings(seed, "validation_types");
        for (int i = 0; i < g.get("count").getAsInt(); i++) {
            String fn = first.get(i % first.size()), ln = last.get((i * 3 + i / first.size()) % last.size());
            List<String> checks = new ArrayList<>();
            for (int k = 0; k < types.size(); k++) {
                if ((k + i) % 3 == 0) {
                    checks.add(types.get(k));
                }
            }
            Prospect p = newProspect(str(g, "fbo"), str(g, "sites"), fn, ln, (fn + "." + ln + (i + 1)).toLowerCase() + "@example.net",
                    str(g, "area") + "555" + (1200 + i), st.get(i % st.size()), inv.get(i % inv.size()), contacts.get(i % contacts.size()), checks);
            p.isNew = i % 5 == 0;
            p.archived = i % 10 == 7;
            long lead = now - (long) ((1.5 + i * 2.9) * DAY);
            Entry entry = addEntry(p, "LEAD", "", str(g, "lead"), lead);
            entry.seen = entry.archived = !p.isNew;
            if (i % 3 == 1) {
                addEntry(p, "MESSAGE", "CUSTOMER_REPLY", replies.get(i % replies.size()), lead + DAY / 2);
            }
        }
        for (Entry e : notify.values()) {
            Prospect p = prospects.get(e.prospect);
            for (Account a : accounts.values()) {
                if (a.fbos.contains(p.fbo)) {
                    Notice n = new Notice();
                    n.id = newId();
                    n.account = a.id;
                    n.entry = e;
                    n.type = e.h.equals("MESSAGE") ? "TEXT" : e.h;
                    n.message = (e.h.equals("LEAD") ? "New lead from " : e.h.equals("EMAIL") ? "New email from " : "New text from ") + name(p);
                    notices.add(n);
                }
            }
        }
    }

    Prospect newProspect(String fbo, String sites, String first, String last, String email, String phone, String state,
                         String investment, String contact, List<String> checks) {
        Prospect p = new Prospect();
        p.id = String.valueOf(++nextProspect);
        p.fbo = fbo;
        p.sites = sites;
        p.first = first;
        p.last = last;
        p.email = email;
        p.phone = phone;
        p.state = state;
        p.investment = investment;
        p.contact = contact;
        p.checks.addAll(checks);
        p.created = now;
        prospects.put(p.id, p);
        return p;
    }

    Entry addEntry(Prospect p, String h, String t, String msg, long at) {
        Entry e = new Entry();
        e.id = newId();
        e.prospect = p.id;
        e.h = h;
        e.t = t.isEmpty() ? h : t;
        e.msg = msg;
        e.at = at;
        // the user's own texts, emails, calls and notes need no reading
        e.seen = e.archived = e.t.equals("CLIENT_REPLY") || h.equals("NOTE");
        p.created = Math.min(p.created, at);
        history.add(e);
        return e;
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    // ---------------------------------------------------------------- requests

    /** The answer to one request, or null for an endpoint the app does not have. */
    synchronized JsonElement answer(String endpoint, Map<String, List<String>> params, String remote) {
        try {
            switch (endpoint) {
                case "getversion": return getVersion(params);
                case "sendverification": return sendVerification(params);
                case "accountcreate": return accountCreate(params);
                case "resendcode": return resendCode(params);
                case "login": return login(params);
                case "getdisclaimer": return getDisclaimer(params);
                case "getnotifications": return getNotifications(params);
                case "updatenotification": return updateNotification(params);
                case "updatenotificationstatus": return updateNotificationStatus(params);
                case "getdash": return getDash(params);
                case "getprospectfilter": return getProspectFilter(params);
                case "getprospects": return getProspects(params);
                case "getprospectsprofile": return getProfile(params);
                case "getphone": return getPhone(params);
                case "archiveprospect": return archiveProspect(params);
                case "getdnc": return getDnc(params);
                case "addnote": return addNote(params);
                case "gethistory": return getHistory(params);
                case "useractivity": return userActivity(params);
                case "updatehistory": return updateHistory(params);
                case "gettexts": return getTexts(params);
                case "sendtext": return sendText(params);
                case "getemail": return getEmail(params);
                case "getemailchain": return getEmailChain(params);
                case "sendemail": return sendEmail(params);
                case "sendemailreply": return sendEmailReply(params);
                case "getaccount": return getAccount(params);
                case "getcap": return getCap(params);
                case "setcap": return setCap(params);
                case "getavailability": return getAvailability(params);
                case "setavailability": return setAvailability(params);
                case "addphone": return addPhone(params);
                case "device_ip_dataservices.php": return deviceData(params, remote);
                default: return null;
            }
        } catch (Fail f) {
            return f.body;
        }
    }

    synchronized JsonArray outbox() {
        return outbox.deepCopy();
    }

    /** The accounts as tests may check them: email, phone on file and the notifications setting. */
    synchronized JsonArray accounts() {
        JsonArray list = new JsonArray();
        accounts.values().forEach(a -> {
            JsonObject o = new JsonObject();
            o.addProperty("email", a.email);
            o.addProperty("phone", a.phone);
            o.addProperty("notifications", a.notifications);
            list.add(o);
        });
        return list;
    }

    JsonObject getVersion(Map<String, List<String>> q) {
        String min = str(seed, "min_version"), version = req(q, "version");
        req(q, "platform");
        JsonObject results = new JsonObject();
        results.addProperty("status", compareVersions(version, min) >= 0 ? "success" : "failed");
        results.addProperty("version", version);
        results.addProperty("min_version", min);
        JsonObject out = ok();
        out.add("results", results);
        return out;
    }

    JsonObject sendVerification(Map<String, List<String>> q) {
        String code = req(q, "invitation_code").trim();
        if (code.isEmpty()) {
            return status("failed");
        }
        for (Account a : accounts.values()) {
            if (!a.code.isEmpty() && a.code.equalsIgnoreCase(code)) {
                a.verified = true;
                JsonObject user = new JsonObject();
                user.addProperty("user_account_id", a.id);
                user.addProperty("first_name", a.first);
                user.addProperty("last_name", a.last);
                user.addProperty("email", a.email);
                JsonObject out = ok();
                out.add("user", user);
                return out;
            }
        }
        throw new Fail(failed("The invitation code " + code + " was not found or has already been used."));
    }

    JsonObject accountCreate(Map<String, List<String>> q) {
        Account a = byEmail(req(q, "username"));
        String password = req(q, "password");
        JsonObject errors = new JsonObject();
        if (a == null || !a.verified) {
            errors.add("username", array("There is no verified invitation for this email address."));
        }
        JsonArray problems = new JsonArray();
        if (password.length() < 8) {
            problems.add("The password must be at least 8 characters long.");
        }
        if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            problems.add("The password must contain at least one letter and one number.");
        }
        if (problems.size() > 0) {
            errors.add("password", problems);
        }
        if (errors.size() > 0) {
            JsonObject out = status("failed");
            out.add("errors", errors);
            return out;
        }
        a.password = password;
        a.code = "";
        a.verified = false;
        JsonObject out = ok();
        out.addProperty("user_account_id", a.id);
        out.addProperty("session_id", newSession(a));
        return out;
    }

    JsonObject resendCode(Map<String, List<String>> q) {
        Account a = byEmail(req(q, "email"));
        if (a == null) {
            throw new Fail(failed("We could not find an account for that email address."));
        }
        a.code = String.format("%06d", random.nextInt(1_000_000));
        JsonObject mail = new JsonObject();
        mail.addProperty("to", a.email);
        mail.addProperty("subject", "Your verification code");
        mail.addProperty("code", a.code);
        outbox.add(mail);
        return message(ok(), "A new verification code was sent to " + a.email + ".");
    }

    JsonObject login(Map<String, List<String>> q) {
        Account a = byEmail(req(q, "username"));
        String password = req(q, "password");
        if (a == null || a.password.isEmpty() || !a.password.equals(password)) {
            throw new Fail(failed("The username and password do not match."));
        }
        a.token = req(q, "token");
        a.device = req(q, "device_type");
        JsonArray franchises = new JsonArray();
        for (String id : a.fbos) {
            Fbo f = fbos.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("fbo_id", f.id);
            o.addProperty("fbo_name", f.name);
            o.addProperty("site_id", f.site);
            o.addProperty("twilio_phone_number", f.twilio);
            franchises.add(o);
        }
        JsonArray sources = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("lead_sources")) {
            JsonObject s = e.getAsJsonObject();
            List<String> colors = strings(s, "colors");
            JsonObject codes = new JsonObject();
            String[] roles = {"main", "header", "secondary_header", "button", "button_text"};
            for (int i = 0; i < roles.length; i++) {
                JsonObject hex = new JsonObject();
                hex.addProperty("hex_value", colors.get(i));
                codes.add(roles[i], hex);
            }
            JsonObject o = new JsonObject();
            o.addProperty("site_id", str(s, "site_id"));
            o.addProperty("business_name", str(s, "business_name"));
            o.addProperty("isAssociated", a.fbos.stream().anyMatch(id -> sitesMeet(fbos.get(id).site, str(s, "site_id"))));
            o.add("color_codes", codes);
            sources.add(o);
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_account_id", a.id);
        user.addProperty("first_name", a.first);
        user.addProperty("last_name", a.last);
        user.addProperty("email", a.email);
        user.addProperty("has_phone", !a.phone.isEmpty());
        user.add("fbo_id_list", franchises);
        user.add("lead_sources", sources);
        JsonObject out = ok();
        out.addProperty("session_id", newSession(a));
        out.add("user", array(user));
        return out;
    }

    JsonObject getDisclaimer(Map<String, List<String>> q) {
        session(q);
        JsonObject d = seed.getAsJsonObject("disclaimer");
        JsonObject out = ok();
        out.addProperty("message", str(d, "message"));
        out.addProperty("button", str(d, "button"));
        return out;
    }

    JsonObject getNotifications(Map<String, List<String>> q) {
        Account a = session(q);
        JsonArray list = new JsonArray();
        notices.stream().filter(n -> n.account.equals(a.id) && !n.read)
                .sorted(Comparator.comparingLong((Notice n) -> n.entry.at).reversed()).forEach(n -> {
            Entry e = n.entry;
            Prospect p = prospects.get(e.prospect);
            JsonObject payload = new JsonObject();
            payload.addProperty("prospect_id", p.id);
            payload.addProperty("user_account_id", a.id);
            payload.addProperty("history_id", e.id);
            payload.addProperty("first_name", p.first);
            payload.addProperty("last_name", p.last);
            payload.addProperty("site_id", fbos.get(p.fbo).site);
            payload.addProperty("fbo_id", p.fbo);
            payload.addProperty("conversation_id", e.conv);
            JsonObject o = new JsonObject();
            o.addProperty("notification_id", n.id);
            o.addProperty("type", n.type);
            o.addProperty("message", n.message);
            o.addProperty("create_date", date(e.at));
            o.add("payload", payload);
            list.add(o);
        });
        JsonObject out = ok();
        out.add("notifications", list);
        return out;
    }

    JsonObject updateNotification(Map<String, List<String>> q) {
        Account a = session(q);
        String id = req(q, "notification_id");
        Notice n = notices.stream().filter(x -> x.id.equals(id) && x.account.equals(a.id)).findFirst()
                .orElseThrow(() -> new Fail(failed("Notification " + id + " was not found.")));
        n.read = true;
        JsonObject out = ok();
        out.addProperty("unread", notices.stream().filter(x -> x.account.equals(a.id) && !x.read).count());
        return out;
    }

    JsonObject updateNotificationStatus(Map<String, List<String>> q) {
        Account a = session(q);
        String on = req(q, "notifications");
        if (!on.equals("true") && !on.equals("false")) {
            throw new Fail(failed("notifications must be true or false."));
        }
        a.notifications = on.equals("true");
        JsonObject out = ok();
        out.addProperty("notifications", a.notifications);
        return out;
    }

    JsonObject getDash(Map<String, List<String>> q) {
        Account a = session(q);
        Fbo f = fbo(a, q);
        String sites = req(q, "site_id");
        JsonArray business = new JsonArray();
        for (String id : a.fbos) {
            Fbo each = fbos.get(id);
            if (sitesMeet(each.site, sites)) {
                JsonObject o = new JsonObject();
                o.addProperty("business", each.name);
                o.addProperty("fbo_id", each.id);
                o.addProperty("count", prospects.values().stream().filter(p -> p.fbo.equals(each.id) && lastLead(p) >= now() - 30 * DAY).count());
                o.addProperty("total_cap", each.cap);
                o.addProperty("site_id", each.site);
                business.add(o);
            }
        }
        JsonObject out = ok();
        out.addProperty("prospects_new_count", String.valueOf(prospects.values().stream().filter(p -> p.fbo.equals(f.id) && p.isNew && !p.archived).count()));
        out.addProperty("prospects_total_cap", f.cap);
        out.add("prospects_by_business", business);
        return out;
    }

    JsonObject getProspectFilter(Map<String, List<String>> q) {
        session(q);
        JsonArray times = new JsonArray();
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray("timeframes")) {
            JsonObject o = new JsonObject();
            o.addProperty("prospect_filter_id", String.valueOf(++n));
            o.addProperty("name", e.getAsJsonArray().get(0).getAsString());
            o.addProperty("type", "timeframe");
            o.addProperty("var", e.getAsJsonArray().get(1).getAsString());
            times.add(o);
        }
        JsonObject out = ok();
        out.add("times", times);
        return out;
    }

    JsonObject getProspects(Map<String, List<String>> q) {
        Account a = session(q);
        Fbo f = fbo(a, q);
        String sort = req(q, "sort_by"), active = req(q, "filters[active]"), archive = req(q, "filters[archive]");
        String timeframe = req(q, "filters[timeframe]"), state = req(q, "filters[state_code]"), sites = req(q, "filters[site_ids]");
        String showDnc = opt(q, "show_dnc");
        int page = number(req(q, "filters[page]"), "filters[page]");
        Comparator<Prospect> order;
        switch (sort) {
            case "first_name": order = Comparator.comparing((Prospect p) -> p.first.toLowerCase()).thenComparing(p -> p.last.toLowerCase()); break;
            case "last_name": order = Comparator.comparing((Prospect p) -> p.last.toLowerCase()).thenComparing(p -> p.first.toLowerCase()); break;
            case "new": order = Comparator.comparingLong((Prospect p) -> lastLead(p)).reversed(); break;
            case "old": order = Comparator.comparingLong(this::lastLead); break;
            case "last_update": order = Comparator.comparingLong((Prospect p) -> lastUpdate(p)).reversed(); break;
            default: throw new Fail(failed("Unknown sort " + sort + "."));
        }
        if (page < 1) {
            throw new Fail(failed("Pages start at 1."));
        }
        boolean onlyActive = active.equals("1") && !archive.equals("1"), onlyArchived = archive.equals("1") && !active.equals("1");
        long since = timeframe.matches("[0-9]+") ? now() - Long.parseLong(timeframe) * DAY : Long.MIN_VALUE;
        List<Prospect> found = prospects.values().stream()
                .filter(p -> p.fbo.equals(f.id))
                .filter(p -> !(onlyActive && p.archived) && !(onlyArchived && !p.archived))
                .filter(p -> lastLead(p) >= since)
                .filter(p -> state.isEmpty() || state.equalsIgnoreCase("all") || p.state.equalsIgnoreCase(state))
                .filter(p -> sites.isEmpty() || sitesMeet(p.sites, sites))
                .filter(p -> !"0".equals(showDnc) || !p.dncRed)
                .sorted(order.thenComparing(p -> p.id))
                .collect(Collectors.toList());
        JsonArray rows = new JsonArray();
        for (Prospect p : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE))) {
            List<Entry> entries = entries(p, false);
            Entry top = entries.isEmpty() ? null : entries.get(0);
            JsonObject topJson = new JsonObject();
            topJson.addProperty("history_message", top == null ? "" : top.msg);
            topJson.addProperty("history_date", date(top == null ? p.created : top.at));
            JsonArray sources = new JsonArray(), unread = new JsonArray();
            for (String site : p.sites.split(",")) {
                JsonObject s = new JsonObject();
                s.addProperty("site_id", Integer.parseInt(site));
                s.addProperty("business_name", sourceName(site));
                sources.add(s);
            }
            entries.stream().filter(e -> !e.archived).forEach(e -> unread.add(entryJson(e)));
            JsonObject o = person(p);
            o.addProperty("site_ids", p.sites);
            o.add("lead_sources", sources);
            o.add("history", unread);
            o.add("top_history", topJson);
            o.addProperty("engagement_flag", entries.stream().anyMatch(e -> !e.archived && e.t.equals("CUSTOMER_REPLY")));
            o.addProperty("isNewProfile", p.isNew);
            o.addProperty("isArchived", String.valueOf(p.archived));
            o.add("prospect_validations", validations(p));
            rows.add(o);
        }
        TreeMap<String, String> used = new TreeMap<>();
        prospects.values().stream().filter(p -> p.fbo.equals(f.id)).forEach(p -> used.put(states.get(p.state), p.state));
        JsonArray stateList = new JsonArray();
        stateList.add(stateJson("", "All States"));
        used.forEach((stateName, code) -> stateList.add(stateJson(code, stateName)));
        JsonObject out = ok();
        out.addProperty("total", found.size());
        out.addProperty("page", page);
        out.add("prospect_list", rows);
        out.add("prospect_states", stateList);
        return out;
    }

    JsonObject getProfile(Map<String, List<String>> q) {
        Account a = session(q);
        fbo(a, q);
        Prospect p = prospect(a, q);
        List<Entry> entries = entries(p, false);
        long leadDays = (now() - lastLead(p)) / DAY;
        JsonObject u = person(p);
        u.addProperty("can_call", leadDays > 90 ? "N" : "Y");
        u.addProperty("can_call_message", leadDays > 90 ? "The last inquiry from " + name(p) + " is " + leadDays
                + " days old. Calls and texts are allowed for 90 days after an inquiry." : "");
        u.addProperty("isNewProfile", p.isNew);
        u.addProperty("last_lead_days", leadDays);
        u.addProperty("last_lead_message", leadDays == 0 ? "Last inquiry today" : "Last inquiry " + leadDays + (leadDays == 1 ? " day ago" : " days ago"));
        u.addProperty("dnc_red_flag", p.dncRed ? "Y" : "N");
        if (p.dncRed) {
            u.addProperty("red_alert_message", redAlert(p.phone));
        }
        u.addProperty("create_date", date(p.created));
        u.addProperty("last_update", date(lastUpdate(p)));
        u.addProperty("contact_mode", p.contact);
        u.addProperty("investment", p.investment);
        JsonArray sources = new JsonArray();
        for (String site : p.sites.split(",")) {
            sources.add(sourceName(site));
        }
        u.add("lead_sources", sources);
        u.addProperty("state_codes", p.state);
        u.add("prospect_validations", validations(p));
        JsonArray list = new JsonArray(), notes = new JsonArray();
        entries.forEach(e -> list.add(entryJson(e)));
        entries(p, true).forEach(e -> notes.add(entryJson(e)));
        u.add("history", list);
        u.add("notes", notes);
        u.addProperty("engagement_email_flag", entries.stream().anyMatch(e -> e.h.equals("EMAIL") && !e.seen));
        u.addProperty("engagement_message_flag", entries.stream().anyMatch(e -> e.h.equals("MESSAGE") && !e.seen));
        p.isNew = false;
        JsonObject out = ok();
        out.add("user", u);
        return out;
    }

    JsonObject getPhone(Map<String, List<String>> q) {
        Prospect p = prospect(session(q), q);
        JsonObject out = ok();
        out.addProperty("phone", p.phone);
        out.addProperty("formatted_phone", formatPhone(p.phone));
        return out;
    }

    JsonObject archiveProspect(Map<String, List<String>> q) {
        Account a = session(q);
        fbo(a, q);
        Prospect p = prospect(a, q);
        p.archived = !p.archived;
        JsonObject out = ok();
        out.addProperty("isArchived", String.valueOf(p.archived));
        return message(out, name(p) + (p.archived ? " was archived." : " was restored."));
    }

    JsonObject getDnc(Map<String, List<String>> q) {
        String phone = digits(req(q, "phone"));
        Prospect p = prospects.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
        boolean red = p != null && p.dncRed, recent = p != null && lastLead(p) >= now() - 30 * DAY;
        JsonObject results = new JsonObject();
        results.addProperty("phone", phone);
        results.addProperty("dnc_red_flag", red ? "Y" : "N");
        results.addProperty("dnc_30_day_flag", recent ? "Y" : "N");
        results.addProperty("message", red ? redAlert(phone) : recent ? formatPhone(phone) + " inquired within the last 30 days and may be called."
                : formatPhone(phone) + " has no inquiry within the last 30 days. Check the do-not-call rules before calling.");
        JsonObject out = status("Success");
        out.add("results", results);
        return out;
    }

    JsonObject addNote(Map<String, List<String>> q) {
        Prospect p = prospect(session(q), q);
        String note = req(q, "note").trim();
        if (note.isEmpty()) {
            throw new Fail(failed("The note is empty."));
        }
        Entry e = addEntry(p, "NOTE", "", note, now());
        JsonObject out = ok();
        out.addProperty("history_id", e.id);
        return out;
    }

    JsonObject getHistory(Map<String, List<String>> q) {
        Account a = session(q);
        Entry e = entry(a, req(q, "history_id"));
        String type = req(q, "type");
        if (!type.isEmpty() && !type.equals(e.h)) {
            throw new Fail(failed("History " + e.id + " is a " + e.h + ", not a " + type + "."));
        }
        JsonObject out = ok();
        out.add("history", entryJson(e));
        return out;
    }

    JsonObject userActivity(Map<String, List<String>> q) {
        Account a = session(q);
        Fbo f = fbo(a, q);
        JsonArray list = new JsonArray();
        history.stream().filter(e -> !e.h.equals("NOTE") && prospects.get(e.prospect).fbo.equals(f.id))
                .sorted(Comparator.comparingLong((Entry e) -> e.at).reversed()).limit(50).forEach(e -> list.add(entryJson(e)));
        JsonObject out = ok();
        out.add("activity", list);
        return out;
    }

    JsonObject updateHistory(Map<String, List<String>> q) {
        Account a = session(q);
        List<Entry> entries = new ArrayList<>();
        for (String id : q.getOrDefault("history_ids[]", new ArrayList<>())) {
            entries.add(entry(a, id));
        }
        entries.forEach(e -> e.archived = true);
        JsonObject out = ok();
        out.addProperty("updated", entries.size());
        return out;
    }

    JsonObject getTexts(Map<String, List<String>> q) {
        Prospect p = prospect(session(q), q);
        JsonArray messages = new JsonArray();
        List<Entry> texts = texts(p);
        for (Entry e : texts) {
            JsonObject o = new JsonObject();
            o.addProperty("history_id", e.id);
            o.addProperty("twilio_message", e.msg);
            o.addProperty("twilio_message_type_id", e.t.equals("CUSTOMER_REPLY") ? "0" : "1");
            o.addProperty("create_date", date(e.at));
            messages.add(o);
            e.seen = true;
        }
        JsonObject out = ok();
        out.addProperty("isUserRescinded", rescinded(texts));
        out.add("messages", messages);
        return out;
    }

    JsonObject sendText(Map<String, List<String>> q) {
        Account a = session(q);
        Prospect p = prospect(a, q);
        String to = digits(req(q, "prospect_phone")), from = digits(req(q, "twilio_phone_number")), body = req(q, "body");
        if (!to.equals(p.phone)) {
            throw new Fail(failed(formatPhone(to) + " is not the phone number of " + name(p) + "."));
        }
        if (a.fbos.stream().noneMatch(id -> fbos.get(id).twilio.equals(from))) {
            throw new Fail(failed("The sending number " + from + " is not one of this account's numbers."));
        }
        if (body.trim().isEmpty()) {
            throw new Fail(failed("The message is empty."));
        }
        if (p.dncRed || rescinded(texts(p)) || (now() - lastLead(p)) / DAY > 90) {
            throw new Fail(failed(name(p) + " may not be texted."));
        }
        Entry e = addEntry(p, "MESSAGE", "CLIENT_REPLY", body, now());
        JsonObject out = ok();
        out.addProperty("history_id", e.id);
        return out;
    }

    JsonObject getEmail(Map<String, List<String>> q) {
        Account a = session(q);
        fbo(a, q);
        Prospect p = prospect(a, q);
        Map<String, Entry> latest = new LinkedHashMap<>();
        emails(p).forEach(e -> latest.putIfAbsent(e.conv, e));
        JsonArray list = new JsonArray();
        latest.forEach((conv, e) -> {
            JsonObject o = new JsonObject();
            o.addProperty("conversation_id", conv);
            o.add("email_chain", emailJson(e, p));
            list.add(o);
        });
        JsonObject out = ok();
        out.add("emails", list);
        return out;
    }

    JsonObject getEmailChain(Map<String, List<String>> q) {
        Account a = session(q);
        fbo(a, q);
        String conv = req(q, "conversation_id");
        Entry any = history.stream().filter(e -> e.conv.equals(conv) && !conv.isEmpty()).findFirst()
                .orElseThrow(() -> new Fail(failed("Conversation " + conv + " was not found.")));
        Prospect p = owned(a, prospects.get(any.prospect));
        JsonArray list = new JsonArray();
        List<Entry> chain = emails(p).stream().filter(e -> e.conv.equals(conv)).collect(Collectors.toList());
        chain.forEach(e -> list.add(emailJson(e, p)));
        chain.forEach(e -> e.seen = true);
        JsonObject out = ok();
        out.add("emails", list);
        return out;
    }

    JsonObject sendEmail(Map<String, List<String>> q) {
        Account a = session(q);
        fbo(a, q);
        Prospect p = prospect(a, q);
        req(q, "site_id");
        Entry e = newEmail(p, req(q, "subject"), req(q, "body"), newId(), newId());
        JsonObject out = ok();
        out.addProperty("conversation_id", e.conv);
        return out;
    }

    JsonObject sendEmailReply(Map<String, List<String>> q) {
        Prospect p = prospect(session(q), q);
        String chain = req(q, "chain_id");
        Entry first = emails(p).stream().filter(e -> e.chain.equals(chain) && !chain.isEmpty()).findFirst()
                .orElseThrow(() -> new Fail(failed("Email chain '" + chain + "' of " + name(p) + " was not found.")));
        Entry e = newEmail(p, req(q, "subject"), req(q, "message"), first.conv, chain);
        JsonObject out = ok();
        out.addProperty("conversation_id", e.conv);
        return out;
    }

    Entry newEmail(Prospect p, String subject, String body, String conv, String chain) {
        if (subject.isEmpty() || body.isEmpty()) {
            throw new Fail(failed("Subject and body are required."));
        }
        Entry e = addEntry(p, "EMAIL", "CLIENT_REPLY", body, now());
        e.subject = subject;
        e.conv = conv;
        e.chain = chain;
        return e;
    }

    JsonObject getAccount(Map<String, List<String>> q) {
        // The accounts of the requested franchise, one per lead source it is listed on: Settings
        // gives every row the dashboard's fbo_id and tells them apart by site_id.
        Fbo f = fbo(session(q), q);
        req(q, "site_id");
        JsonArray list = new JsonArray();
        for (String site : f.site.split(",")) {
            JsonObject o = new JsonObject();
            o.addProperty("fbo_id", f.id);
            o.addProperty("name", f.name);
            o.addProperty("site_id", site);
            o.addProperty("showBusinessInfo", f.showInfo);
            o.addProperty("twilio_phone_number", f.twilio);
            list.add(o);
        }
        JsonObject out = ok();
        out.add("franchises", list);
        return out;
    }

    JsonObject getCap(Map<String, List<String>> q) {
        Fbo f = fbo(session(q), q);
        req(q, "site_id");
        JsonObject out = ok();
        out.addProperty("site_id", f.site);
        out.addProperty("fbo_id", f.id);
        out.addProperty("cap", f.cap);
        return out;
    }

    JsonObject setCap(Map<String, List<String>> q) {
        Fbo f = fbo(session(q), q);
        req(q, "site_id");
        String cap = req(q, "cap").trim();
        if (!cap.matches("[0-9]{1,4}") || Integer.parseInt(cap) < 1) {
            throw new Fail(failed("The cap must be a whole number from 1 to 9999."));
        }
        f.cap = String.valueOf(Integer.parseInt(cap));
        JsonObject out = ok();
        out.addProperty("cap", f.cap);
        return out;
    }

    JsonObject getAvailability(Map<String, List<String>> q) {
        Fbo f = fbo(session(q), q);
        req(q, "site_id");
        JsonArray all = new JsonArray(), covered = new JsonArray();
        states.forEach((code, stateName) -> all.add(stateJson(code, stateName)));
        f.states.forEach(code -> covered.add(stateJson(code, states.get(code))));
        JsonObject out = ok();
        out.add("states_codes", all);
        out.add("state_codes_available", covered);
        return out;
    }

    JsonObject setAvailability(Map<String, List<String>> q) {
        Fbo f = fbo(session(q), q);
        req(q, "site_id");
        List<String> added = new ArrayList<>();
        for (String code : req(q, "state_codes").replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!code.trim().isEmpty()) {
                added.add(code.trim().toUpperCase());
            }
        }
        for (String code : added) {
            if (!states.containsKey(code)) {
                throw new Fail(failed("Unknown state " + code + "."));
            }
        }
        if (added.isEmpty()) {
            throw new Fail(failed("No states were chosen."));
        }
        f.states.addAll(added);
        JsonObject out = ok();
        out.addProperty("available_count", f.states.size());
        return out;
    }

    JsonObject addPhone(Map<String, List<String>> q) {
        Account a = session(q);
        String phone = digits(req(q, "phone"));
        if (phone.length() == 11 && phone.startsWith("1")) {
            phone = phone.substring(1);
        }
        if (phone.length() != 10) {
            throw new Fail(failed("Please enter a 10-digit phone number."));
        }
        a.phone = phone;
        JsonObject out = ok();
        out.addProperty("has_phone", true);
        out.addProperty("formatted_phone", formatPhone(phone));
        return out;
    }

    JsonObject deviceData(Map<String, List<String>> q, String remote) {
        JsonObject record = new JsonObject();
        q.forEach((k, v) -> record.addProperty(k, v.get(0)));
        record.addProperty("remote_address", remote);
        devices.add(record);
        JsonObject out = ok();
        out.addProperty("fields", q.size());
        out.addProperty("records", devices.size());
        return out;
    }

    // ---------------------------------------------------------------- lookups and JSON shapes

    Account session(Map<String, List<String>> q) {
        Account a = sessions.get(req(q, "session_id"));
        if (a == null) {
            throw new Fail(status("session_expired"));
        }
        String claimed = opt(q, "user_account_id");
        if (claimed != null && !claimed.equals(a.id)) {
            throw new Fail(failed("user_account_id " + claimed + " does not belong to this session."));
        }
        return a;
    }

    Fbo fbo(Account a, Map<String, List<String>> q) {
        String id = req(q, "fbo_id");
        if (!a.fbos.contains(id)) {
            throw new Fail(failed("Franchise " + id + " is not one of this account's franchises."));
        }
        return fbos.get(id);
    }

    Prospect prospect(Account a, Map<String, List<String>> q) {
        String id = req(q, "prospect_id");
        Prospect p = prospects.get(id);
        if (p == null) {
            throw new Fail(failed("Prospect " + id + " was not found."));
        }
        return owned(a, p);
    }

    Prospect owned(Account a, Prospect p) {
        if (!a.fbos.contains(p.fbo)) {
            throw new Fail(failed("Prospect " + p.id + " belongs to another franchise."));
        }
        return p;
    }

    Entry entry(Account a, String id) {
        Entry e = history.stream().filter(x -> x.id.equals(id)).findFirst()
                .orElseThrow(() -> new Fail(failed("History " + id + " was not found.")));
        owned(a, prospects.get(e.prospect));
        return e;
    }

    Account byEmail(String email) {
        return accounts.values().stream().filter(a -> a.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    String newSession(Account a) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, a);
        return id;
    }

    /** The prospect's entries, newest first: notes only, or everything but notes. */
    List<Entry> entries(Prospect p, boolean notes) {
        return history.stream().filter(e -> e.prospect.equals(p.id) && e.h.equals("NOTE") == notes)
                .sorted(Comparator.comparingLong((Entry e) -> e.at).reversed()).collect(Collectors.toList());
    }

    List<Entry> texts(Prospect p) {
        return history.stream().filter(e -> e.prospect.equals(p.id) && e.h.equals("MESSAGE"))
                .sorted(Comparator.comparingLong(e -> e.at)).collect(Collectors.toList());
    }

    List<Entry> emails(Prospect p) {
        return entries(p, false).stream().filter(e -> e.h.equals("EMAIL")).collect(Collectors.toList());
    }

    boolean rescinded(List<Entry> texts) {
        boolean stopped = false;
        for (Entry e : texts) {
            String word = e.msg.trim().toUpperCase();
            if (e.t.equals("CUSTOMER_REPLY") && STOP_WORDS.contains(word)) {
                stopped = true;
            } else if (e.t.equals("CUSTOMER_REPLY") && START_WORDS.contains(word)) {
                stopped = false;
            }
        }
        return stopped;
    }

    long lastLead(Prospect p) {
        return history.stream().filter(e -> e.prospect.equals(p.id) && e.h.equals("LEAD")).mapToLong(e -> e.at).max().orElse(p.created);
    }

    long lastUpdate(Prospect p) {
        return history.stream().filter(e -> e.prospect.equals(p.id)).mapToLong(e -> e.at).max().orElse(p.created);
    }

    /** Entry times are laid out from the seeding moment; later entries get the real clock. */
    long now() {
        return Math.max(now, clock());
    }

    /**
     * Wall-clock time. Not System.currentTimeMillis(): Robolectric rewrites that call in the classes
     * it loads (this one too, when a test starts the server) to its paused fake clock.
     */
    static long clock() {
        return new Date().getTime();
    }

    JsonObject person(Prospect p) {
        JsonObject o = new JsonObject();
        o.addProperty("prospect_id", p.id);
        o.addProperty("first_name", p.first);
        o.addProperty("last_name", p.last);
        o.addProperty("email", p.email);
        o.addProperty("phone", p.phone);
        o.addProperty("formatted_phone", formatPhone(p.phone));
        o.addProperty("fbo_id", p.fbo);
        return o;
    }

    JsonObject entryJson(Entry e) {
        Prospect p = prospects.get(e.prospect);
        JsonObject o = new JsonObject();
        o.addProperty("history_id", e.id);
        o.addProperty("prospect_id", p.id);
        o.addProperty("prospect_name", name(p));
        o.addProperty("fbo_id", p.fbo);
        o.addProperty("history_type", e.h);
        o.addProperty("type", e.t);
        o.addProperty("message", e.msg);
        o.addProperty("history_date", date(e.at));
        o.addProperty("last_update", date(e.at));
        o.addProperty("conversation_id", e.conv);
        return o;
    }

    JsonObject emailJson(Entry e, Prospect p) {
        JsonObject o = new JsonObject();
        o.addProperty("conversation_id", e.conv);
        o.addProperty("user_engagement_email_chain_id", e.chain);
        o.addProperty("email_type", e.t);
        o.addProperty("email_history_status", e.seen ? "SEEN" : "NEW");
        o.addProperty("subject", e.subject);
        o.addProperty("message", e.msg);
        o.addProperty("create_date", date(e.at));
        o.addProperty("from", name(p));
        return o;
    }

    JsonArray validations(Prospect p) {
        List<String> types = new ArrayList<>(p.checks);
        if (!entries(p, true).isEmpty()) {
            types.add("NOTES");
        }
        if (p.dncRed) {
            types.add("DNC_RED");
        }
        JsonArray list = new JsonArray();
        for (String type : types) {
            JsonObject o = new JsonObject();
            o.addProperty("prospect_validation_type", type);
            list.add(o);
        }
        return list;
    }

    JsonObject stateJson(String code, String stateName) {
        JsonObject o = new JsonObject();
        o.addProperty("state_id", code.isEmpty() ? "0" : String.valueOf(new ArrayList<>(states.keySet()).indexOf(code) + 1));
        o.addProperty("state_code", code);
        o.addProperty("state_name", stateName);
        return o;
    }

    String sourceName(String site) {
        for (JsonElement e : seed.getAsJsonArray("lead_sources")) {
            if (Arrays.asList(str(e.getAsJsonObject(), "site_id").split(",")).contains(site)) {
                return str(e.getAsJsonObject(), "business_name");
            }
        }
        return "Site " + site;
    }

    static boolean sitesMeet(String a, String b) {
        List<String> other = Arrays.asList(b.split(","));
        return Arrays.stream(a.split(",")).anyMatch(other::contains);
    }

    static String name(Prospect p) {
        return p.first + " " + p.last;
    }

    String redAlert(String phone) {
        return formatPhone(phone) + " is on the national Do Not Call registry. Do not call or text this number.";
    }

    static String date(long at) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at));
    }

    static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    static String formatPhone(String phone) {
        return phone.length() == 10 ? "(" + phone.substring(0, 3) + ") " + phone.substring(3, 6) + "-" + phone.substring(6) : phone;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length && x[i].matches("[0-9]+") ? Integer.parseInt(x[i]) : 0;
            int n = i < y.length && y[i].matches("[0-9]+") ? Integer.parseInt(y[i]) : 0;
            if (m != n) {
                return Integer.compare(m, n);
            }
        }
        return a.trim().isEmpty() ? -1 : 0;
    }

    static String req(Map<String, List<String>> q, String name) {
        String value = opt(q, name);
        if (value == null) {
            throw new Fail(failed("Missing parameter " + name + "."));
        }
        return value;
    }

    static String opt(Map<String, List<String>> q, String name) {
        List<String> values = q.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static int number(String value, String name) {
        if (!value.matches("-?[0-9]{1,9}")) {
            throw new Fail(failed(name + " must be a number."));
        }
        return Integer.parseInt(value);
    }

    static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    static JsonObject ok() {
        return status("success");
    }

    static JsonObject failed(String message) {
        return message(status("failed"), message);
    }

    static JsonObject message(JsonObject o, String message) {
        o.addProperty("message", message);
        return o;
    }

    static JsonArray array(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) {
            if (item instanceof JsonElement) {
                a.add((JsonElement) item);
            } else {
                a.add(String.valueOf(item));
            }
        }
        return a;
    }

    static String str(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    static List<String> strings(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        if (o.has(name)) {
            o.getAsJsonArray(name).forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }
}
