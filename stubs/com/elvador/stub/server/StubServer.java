// Stand-in for the app's backend (http://<host>:8080/sequence and its files), in memory, on 127.0.0.1.
package com.elvador.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class StubServer {
    static final long PERIOD = 2 * 3600_000L;
    static final int BUY = 2;
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    static class Err extends RuntimeException {
        Err(String message) { super(message); }
    }

    static class User {
        int uid, gender, chance = 1;
        String mobile, password, nick = "", face = "", name = "", email = "", resume = "", signDay = "";
        double integral = 10;
        List<Map<String, Object>> messages = new ArrayList<>();
    }

    static class Chap {
        int cid, uid, wid, no;
        String subtitle, title = "", type = "", sketch = "", content;
        Map<Integer, Integer> fractions = new HashMap<>();
        Map<Integer, Double> rewards = new LinkedHashMap<>();
        Set<Integer> readers = new HashSet<>(), buyers = new HashSet<>();
        boolean returned;
    }

    static class Work {
        int wid, uid;
        String title, type, sketch, state;
        long end;
        boolean serialize = true;
        List<Chap> chapters = new ArrayList<>(), entries = new ArrayList<>();
        Set<Integer> collectors = new HashSet<>();
    }

    static HttpServer server;
    static Map<Integer, User> users;
    static Map<String, Integer> tokens;
    static Map<String, String> codes;
    static Map<Integer, Work> works;
    static Map<Integer, Chap> chaps;
    static List<Chap> preludes;
    static Map<String, byte[]> files;
    static int ids;
    static final Random random = new Random();
    /** The versions that synthesis/version announces; a test raises them to offer an update. */
    public static int newVersion = 3, lastVersion = 1;

    /** Starts a fresh, seeded server on a free port of 127.0.0.1 and returns its base URL, e.g. http://127.0.0.1:40123. */
    public static synchronized String start() throws Exception {
        stop();
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stub server at " + start() + " (use -Dsequence.server=<that URL>)");
    }

    // ---- seed ----

    static void seed() {
        users = new LinkedHashMap<>();
        tokens = new HashMap<>();
        codes = new HashMap<>();
        works = new LinkedHashMap<>();
        chaps = new HashMap<>();
        preludes = new ArrayList<>();
        files = new HashMap<>();
        ids = 0;
        String[] nicks = {"墨客", "青衫", "拾光", ""};
        for (int i = 1; i <= 4; i++) {
            User u = new User();
            u.uid = i;
            u.mobile = "1380000000" + i;
            u.password = md5("123456");
            u.nick = nicks[i - 1];
            u.integral = 110 - 20 * i;
            u.chance = 3 - i / 2;
            if (!u.nick.isEmpty()) setFace(u, PNG);
            u.resume = u.nick.isEmpty() ? "" : "我是" + u.nick;
            users.put(i, u);
            tokens.put("token" + i, i);
            for (int n = 1; n <= 10; n++) message(u, "通知", "第" + n + "条系统通知");
            message(u, "欢迎", "欢迎加入序列创作!");
        }
        long now = System.currentTimeMillis();
        Work w1 = work(1, "星海归途", "科幻", 1, 2, 3);
        w1.state = "创作期";
        entry(w1, 2).fractions.put(3, 4);
        entry(w1, 3).readers.add(1);
        Work w2 = work(2, "长安夜雨", "悬疑", 2, 3);
        w2.state = "评比期";
        entry(w2, 1).rewards.put(3, 5.0);
        entry(w2, 3).fractions.put(1, 3);
        w2.chapters.get(1).buyers.add(1);
        Work w3 = work(3, "山海旧事", "玄幻", 3, 2);
        w3.state = "发布期";
        Chap won = entry(w3, 1);
        won.rewards.put(2, 6.0);
        won.fractions.put(3, 5);
        entry(w3, 2).rewards.put(4, 3.0);
        w3.chapters.add(won);
        Work w4 = work(1, "城南旧梦", "都市", 1, 2);
        w4.state = "完结期";
        Work w5 = work(2, "雪落无声", "言情", 2, 1, 3);
        w5.state = "";
        w5.serialize = false;
        // One more work in creation for each genre of the app's list (index_type), so that every genre finds some
        // and the main list runs to a second page.
        String[] genres = {"玄幻", "武侠", "都市", "言情", "科幻", "悬疑", "历史", "校园"};
        String[] titles = {"云中仙门", "江湖夜行", "霓虹街角", "初雪之约", "火星来信", "密室之谜", "大唐风云", "青春纪事"};
        for (int i = 0; i < genres.length; i++) work(i % 3 + 1, titles[i], genres[i], i % 3 + 1).state = "创作期";
        for (Work w : works.values()) w.end = now + PERIOD;
        w1.collectors.add(2);
        w2.collectors.add(1);
        w3.collectors.add(1);
        w5.collectors.add(3);
        prelude(users.get(2), "科幻", "第七颗卫星", "一颗不存在的卫星在夜空中亮起");
        prelude(users.get(3), "玄幻", "剑冢", "少年在剑冢里捡到一柄会说话的断剑");
    }

    static Work work(int author, String title, String type, int... writers) {
        Work w = new Work();
        w.wid = works.size() + 1;
        w.uid = author;
        w.title = title;
        w.type = type;
        w.sketch = "《" + title + "》讲述了一个关于" + type + "的故事";
        works.put(w.wid, w);
        for (int writer : writers) w.chapters.add(chap(writer, w.wid, w.chapters.size() + 1, "第" + (w.chapters.size() + 1) + "章", null));
        return w;
    }

    static Chap entry(Work w, int writer) {
        Chap c = chap(writer, w.wid, w.chapters.size() + 1, users.get(writer).nick + "的续章", null);
        w.entries.add(c);
        return c;
    }

    static Chap prelude(User u, String type, String title, String sketch) {
        Chap c = chap(u.uid, 0, 1, title, null);
        c.type = type;
        c.title = title;
        c.sketch = sketch;
        preludes.add(c);
        return c;
    }

    static Chap chap(int writer, int wid, int no, String subtitle, byte[] text) {
        Chap c = new Chap();
        c.cid = ++ids;
        c.uid = writer;
        c.wid = wid;
        c.no = no;
        c.subtitle = subtitle;
        if (text == null) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 40; i++) b.append(subtitle).append("：夜色渐深，故事仍在继续。");
            text = b.toString().getBytes(StandardCharsets.UTF_8);
        }
        c.content = "/sequence/files/text/" + c.cid + ".txt";
        files.put(c.content, text);
        chaps.put(c.cid, c);
        return c;
    }

    static void setFace(User u, byte[] image) {
        u.face = "/sequence/files/face/" + u.uid + "-" + files.size() + ".jpg";
        files.put(u.face, image);
    }

    static void message(User u, String title, String text) {
        u.messages.add(0, m("title", title, "message", text, "time", System.currentTimeMillis()));
    }

    // ---- period cycle: 创作期 -> 评比期 -> 发布期 -> 创作期 ..., 完结期 -> 已下架 ----

    static Work period(Work w) {
        while (w.serialize && !w.state.equals("已下架") && w.end < System.currentTimeMillis()) {
            w.end += PERIOD;
            if (w.state.equals("完结期")) {
                w.state = "已下架";
            } else if (w.state.equals("创作期")) {
                w.entries.sort((a, b) -> Double.compare(score(b), score(a)));
                w.entries = new ArrayList<>(w.entries.subList(0, Math.min(10, w.entries.size())));
                w.state = "评比期";
            } else if (w.state.equals("评比期")) {
                w.entries.sort((a, b) -> Double.compare(total(b), total(a)));
                if (!w.entries.isEmpty()) {
                    Chap won = w.entries.get(0);
                    w.chapters.add(won);
                    double others = 0;
                    for (Chap c : w.entries) if (c != won) others += total(c);
                    won.returned = total(won) * 3 < others;
                    for (Map.Entry<Integer, Double> r : won.rewards.entrySet()) {
                        User u = users.get(r.getKey());
                        if (won.returned) u.integral += 2 * r.getValue();
                        message(u, "评比结果", "您打赏的作品入选《" + w.title + "》第" + won.no + "章" + (won.returned ? "，返还双倍打赏积分" : ""));
                    }
                }
                w.state = "发布期";
            } else {
                w.entries = new ArrayList<>();
                w.state = "创作期";
            }
        }
        return w;
    }

    static double score(Chap c) {
        double sum = 0;
        for (int f : c.fractions.values()) sum += f;
        return c.fractions.isEmpty() ? 0 : sum / c.fractions.size();
    }

    static double total(Chap c) {
        double sum = 0;
        for (double r : c.rewards.values()) sum += r;
        return sum;
    }

    // ---- HTTP ----

    static synchronized void handle(HttpExchange ex) {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/sequence/files/")) {
                body = files.get(path);
                type = path.endsWith(".txt") ? "text/plain; charset=utf-8" : "image/png";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> up = new HashMap<>();
                params(ex, p, up);
                body = json(api(path.substring(path.indexOf("/", 1) + 1), ex, p, up)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            if (!(e instanceof Err)) e.printStackTrace();
            status = 500;
            body = json(m("message", e instanceof Err ? e.getMessage() : "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (Exception ignored) {
        }
        ex.close();
    }

    static Object api(String path, HttpExchange ex, Map<String, String> p, Map<String, byte[]> up) {
        String token = ex.getRequestHeaders().getFirst("token");
        Integer id = tokens.get(token != null ? token : p.get("token"));
        User me = id == null ? null : users.get(id);
        switch (path) {
            case "user/verify": {
                String code = String.valueOf(100000 + random.nextInt(900000));
                codes.put(p.get("mobile"), code);
                System.out.println("[stub server] SMS code for " + p.get("mobile") + ": " + code);
                return m();
            }
            case "user/register": {
                for (User u : users.values()) if (u.mobile.equals(p.get("mobile"))) throw new Err("当前用户已注册请直接登录!");
                code(p);
                User u = new User();
                u.uid = users.size() + 1;
                u.mobile = p.get("mobile");
                u.password = p.get("password");
                users.put(u.uid, u);
                message(u, "欢迎", "欢迎加入序列创作!");
                return login(u);
            }
            case "user/login":
                for (User u : users.values())
                    if (u.mobile.equals(p.get("mobile")) && u.password.equals(p.get("password"))) return login(u);
                throw new Err("手机号或密码错误!!!");
            case "user/forget":
                for (User u : users.values())
                    if (u.mobile.equals(p.get("mobile"))) {
                        code(p);
                        u.password = p.get("password");
                        return login(u);
                    }
                throw new Err("该手机号尚未注册!!!");
            case "user/refresh":
                return login(need(me));
            case "user/info": {
                if (ex.getRequestMethod().equals("POST")) {
                    need(me).nick = p.getOrDefault("nick", me.nick);
                    me.gender = num(p, "gender");
                    me.name = p.getOrDefault("name", "");
                    me.email = p.getOrDefault("email", "");
                    me.resume = p.getOrDefault("resume", "");
                    if (!up.containsKey("face")) return m();
                    setFace(me, up.get("face"));
                    return m("face", me.face);
                }
                User u = user(num(p, "uid"));
                return m("nick", u.nick, "face", u.face, "name", u.name, "email", u.email, "gender", u.gender, "resume", u.resume);
            }
            case "works/screen": {
                List<Object> list = new ArrayList<>();
                String type = p.getOrDefault("type", "全部"), key = p.getOrDefault("keywords", "");
                int serialize = num(p, "serialize"), sort = num(p, "sort");
                List<Work> found = new ArrayList<>();
                for (Work w : works.values())
                    if (!period(w).state.equals("已下架") && (type.isEmpty() || type.equals("全部") || type.equals(w.type))
                            && (serialize == 0 || w.serialize == (serialize == 1))
                            && (w.title + w.sketch + users.get(w.uid).nick).contains(key)) found.add(w);
                found.sort((a, b) -> sort == 1 ? b.collectors.size() - a.collectors.size()
                        : sort == 2 ? b.chapters.size() - a.chapters.size() : last(b).cid - last(a).cid);
                int page = Math.max(1, num(p, "page"));
                for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) list.add(item(found.get(i), "chapter"));
                return m("total_pages", (found.size() + 9) / 10, "data", list);
            }
            case "works/collects":
            case "works/joints": {
                List<Object> list = new ArrayList<>();
                int uid = num(p, "uid");
                for (Work w : works.values()) {
                    boolean wrote = w.uid == uid;
                    for (Chap c : w.chapters) wrote |= c.uid == uid;
                    if (path.equals("works/joints") ? wrote : w.collectors.contains(uid))
                        list.add(item(w, path.equals("works/joints") ? "creation" : "chapter"));
                }
                // A user who wrote in no work gets a reply without the data array.
                return list.isEmpty() && path.equals("works/joints") ? m() : m("data", list);
            }
            case "works/catalog": {
                Work w = works.get(num(p, "wid"));
                if (w == null || w.uid != num(p, "uid")) throw new Err("获取目录失败!!!");
                List<Object> list = new ArrayList<>();
                for (Chap c : period(w).chapters)
                    list.add(m("uid", c.uid, "cid", c.cid, "chapter", c.no, "subtitle", c.subtitle, "writer", users.get(c.uid).nick,
                            "describe", describe(c), "purchase", bought(me, w, c)));
                return m("serialize", w.serialize, "period_state", w.state, "period_time", w.end,
                        "collect", me != null && w.collectors.contains(me.uid), "computer", computer(ex), "data", list);
            }
            case "works/collect": {
                Work w = work(p);
                if (Boolean.parseBoolean(p.get("collect"))) w.collectors.add(need(me).uid);
                else w.collectors.remove(need(me).uid);
                return m();
            }
            case "works/read": {
                Chap c = chap(p);
                c.readers.add(need(me).uid);
                Map<String, Object> r = m("subtitle", c.subtitle, "content", c.content);
                if (Boolean.parseBoolean(p.get("is_preview"))) {
                    r.put("rating", c.fractions.getOrDefault(me.uid, 0));
                    r.put("reward", c.rewards.getOrDefault(me.uid, 0.0));
                }
                return r;
            }
            case "works/buy": {
                Chap c = chap(p);
                if (!bought(need(me), works.get(c.wid), c)) {
                    if (me.integral < BUY) throw new Err("积分不足!!!");
                    me.integral -= BUY;
                    users.get(c.uid).integral += BUY;
                    c.buyers.add(me.uid);
                }
                return m("total", me.integral);
            }
            case "works/reward": {
                Chap c = chap(p);
                Work w = period(works.get(c.wid));
                int reward = num(p, "reward");
                boolean compare = Boolean.parseBoolean(p.get("compare"));
                if (compare) {
                    if (!w.state.equals("评比期") || !w.entries.contains(c)) throw new Err("当前不在评比期!!!");
                    if (c.uid == need(me).uid) throw new Err("不能为自己的作品打赏!!!");
                    for (Chap e : w.entries) if (e.rewards.containsKey(me.uid)) throw new Err("每人只有一次打赏机会!!!");
                } else {
                    if (!w.chapters.contains(c)) throw new Err("章节不存在!!!");
                    if (w.uid == need(me).uid) throw new Err("初始用户不能为正式章节打赏!!!");
                }
                if (reward <= 0 || reward > me.integral) throw new Err("积分不足!!!");
                me.integral -= reward;
                c.rewards.merge(me.uid, (double) reward, Double::sum);
                if (!compare) {
                    users.get(c.uid).integral += reward;
                    message(users.get(c.uid), "打赏", me.nick + "为您的章节《" + c.subtitle + "》打赏了" + reward + "积分");
                    return m("total", me.integral);
                }
                me.chance++;
                return m("total", me.integral, "message", "打赏成功，获得一次序章创作机会!!!", "chance", me.chance);
            }
            case "works/renew": {
                Work w = period(work(p));
                byte[] text = file(up, "content");
                need(me);
                if (Boolean.parseBoolean(p.get("over_submit"))) {
                    if (!w.state.equals("完结期") || w.uid != me.uid) throw new Err("完结期只能由序章作者续写终章!!!");
                    w.chapters.add(chap(me.uid, w.wid, w.chapters.size() + 1, p.get("subtitle"), text));
                    w.serialize = false;
                    w.state = "";
                } else {
                    if (!w.state.equals("创作期")) throw new Err("创作期已结束，无法提交作品");
                    for (Chap e : w.entries) if (e.uid == me.uid) throw new Err("您已提交过该章节续章!!!");
                    w.entries.add(chap(me.uid, w.wid, w.chapters.size() + 1, p.get("subtitle"), text));
                }
                int bonus = random.nextInt(3);
                me.integral += bonus;
                return m("integral", bonus);
            }
            case "works/prelude": {
                boolean my = Boolean.parseBoolean(p.get("my"));
                String type = p.getOrDefault("type", "全部");
                List<Chap> found = new ArrayList<>();
                for (Chap c : preludes)
                    if ((my ? c.uid == need(me).uid : type.isEmpty() || type.equals("全部") || type.equals(c.type))) found.add(c);
                List<Object> list = new ArrayList<>();
                int page = Math.max(1, num(p, "page"));
                for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) {
                    Chap c = found.get(i);
                    list.add(m("uid", c.uid, "cid", c.cid, "title", c.title, "type", c.type, "sketch", c.sketch));
                }
                return m("total_pages", (found.size() + 9) / 10, "chance", me == null ? 0 : me.chance, "computer", computer(ex), "data", list);
            }
            case "works/creation": {
                if (need(me).chance <= 0) throw new Err("提交失败，当前序章创作机会不足");
                Chap c = prelude(me, p.get("type"), p.get("title"), p.get("sketch"));
                c.subtitle = p.get("subtitle");
                files.put(c.content, file(up, "content"));
                me.chance--;
                return m("chance", me.chance);
            }
            case "works/fraction":
                chap(p).fractions.put(need(me).uid, num(p, "fraction"));
                return m();
            case "works/report":
                System.out.println("[stub server] report on cid " + chap(p).cid + " by " + need(me).uid + ": " + p.get("type") + " " + p.get("content"));
                return m();
            case "works/renews": {
                Work w = period(work(p));
                boolean read = Boolean.parseBoolean(p.get("is_read"));
                Map<String, Object> r = m("period_state", w.state, "period_time", w.end);
                List<Object> list = new ArrayList<>();
                List<Chap> unread = new ArrayList<>();
                r.put("cid", -1);
                for (Chap c : w.state.equals("创作期") ? w.entries : new ArrayList<Chap>()) {
                    if (c.uid == need(me).uid) {
                        r.put("cid", c.cid);
                        r.put("subtitle", c.subtitle);
                        r.put("describe", describe(c));
                    } else if (c.readers.contains(me.uid) == read) {
                        list.add(m("uid", c.uid, "cid", c.cid, "fraction", c.fractions.getOrDefault(me.uid, 0)));
                        unread.add(c);
                    }
                }
                if (!read) {
                    Chap c = unread.isEmpty() ? null : unread.get(random.nextInt(unread.size()));
                    r.put("random_uid", c == null ? -1 : c.uid);
                    r.put("random_cid", c == null ? -1 : c.cid);
                }
                r.put("data", list);
                return r;
            }
            case "works/compare": {
                Work w = period(work(p));
                List<Object> list = new ArrayList<>();
                boolean rewarded = false;
                for (Chap c : w.state.equals("评比期") ? w.entries : new ArrayList<Chap>()) {
                    double mine = c.rewards.getOrDefault(need(me).uid, 0.0);
                    rewarded |= mine > 0;
                    list.add(m("uid", c.uid, "cid", c.cid, "subtitle", c.subtitle, "describe", describe(c), "reward", mine));
                }
                return m("period_state", w.state, "is_reward", rewarded, "period_time", w.end, "data", list);
            }
            case "works/release": {
                Work w = period(work(p));
                List<Object> list = new ArrayList<>();
                for (Chap c : w.state.equals("发布期") ? w.entries : new ArrayList<Chap>())
                    list.add(m("uid", c.uid, "cid", c.cid, "subtitle", c.subtitle, "writer", users.get(c.uid).nick,
                            "score", (int) Math.round(score(c)), "total", (int) total(c)));
                // With no entries the reply has no data array.
                Map<String, Object> r = m("period_state", w.state, "period_time", w.end);
                if (!list.isEmpty()) r.put("data", list);
                return r;
            }
            case "works/detail": {
                Chap c = chap(p);
                List<Object> list = new ArrayList<>();
                List<Map.Entry<Integer, Double>> rewards = new ArrayList<>(c.rewards.entrySet());
                rewards.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
                for (Map.Entry<Integer, Double> r : rewards)
                    list.add(m("uid", r.getKey(), "nick", users.get(r.getKey()).nick, "reward", r.getValue().intValue()));
                return m("period_state", c.wid == 0 ? "" : period(works.get(c.wid)).state, "is_return", c.returned, "data", list);
            }
            case "synthesis/chart": {
                String type = p.getOrDefault("type", "");
                List<Map<String, Object>> list = new ArrayList<>();
                for (User u : users.values()) {
                    double n = 0;
                    for (Chap c : chaps.values())
                        if (c.uid == u.uid) n += type.contains("打赏") ? total(c) : c.wid > 0 && works.get(c.wid).chapters.contains(c) ? 1 : 0;
                    if (type.contains("积分")) n = u.integral;
                    list.add(m("uid", u.uid, "numerical", (int) n, "nick", u.nick));
                }
                list.sort((a, b) -> (Integer) b.get("numerical") - (Integer) a.get("numerical"));
                return m("data", list);
            }
            case "synthesis/message": {
                List<Map<String, Object>> all = need(me).messages;
                int page = Math.max(1, num(p, "page"));
                return m("total_count", (all.size() + 9) / 10, "data", all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10)));
            }
            case "synthesis/integral": {
                int integral = Math.min(5, num(p, "integral"));
                String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
                if ("sign in".equals(p.get("explain"))) {
                    if (today.equals(need(me).signDay)) integral = 0;
                    me.signDay = today;
                }
                need(me).integral += Math.max(0, integral);
                return m("integral", integral, "total", me.integral);
            }
            case "synthesis/version":
                return m("new_version", newVersion, "last_version", lastVersion, "version_name", "0.0." + newVersion, "update_file", "/sequence/files/sequence.apk",
                        "update_content", "当前已是最新版本", "force", num(p, "version") < 1);
        }
        throw new Err("接口不存在: " + path);
    }

    // ---- helpers ----

    static Map<String, Object> login(User u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.uid);
        return m("token", token, "uid", u.uid, "buy", BUY, "chance", u.chance, "integral", u.integral,
                "perfect", !u.nick.isEmpty(), "nick", u.nick, "face", u.face);
    }

    static void code(Map<String, String> p) {
        String code = codes.get(p.get("mobile"));
        if (code == null || !code.equals(p.get("verify"))) throw new Err("验证码错误!!!");
        codes.remove(p.get("mobile"));
    }

    static User need(User me) {
        if (me == null) throw new Err("登录已失效，请重新登录!!!");
        return me;
    }

    static User user(int uid) {
        User u = users.get(uid);
        if (u == null) throw new Err("用户不存在!!!");
        return u;
    }

    static Work work(Map<String, String> p) {
        Work w = works.get(num(p, "wid"));
        if (w == null) throw new Err("作品不存在!!!");
        return w;
    }

    static Chap chap(Map<String, String> p) {
        Chap c = chaps.get(num(p, "cid"));
        if (c == null) throw new Err("章节不存在!!!");
        return c;
    }

    static byte[] file(Map<String, byte[]> up, String name) {
        if (!up.containsKey(name)) throw new Err("缺少文件: " + name);
        return up.get(name);
    }

    static boolean bought(User me, Work w, Chap c) {
        return c.no == 1 || me != null && (c.uid == me.uid || w.uid == me.uid || c.buyers.contains(me.uid));
    }

    static Chap last(Work w) {
        return w.chapters.get(w.chapters.size() - 1);
    }

    static Map<String, Object> item(Work w, String chapterKey) {
        return m("uid", w.uid, "wid", w.wid, "title", w.title, "type", w.type, "author", users.get(w.uid).nick, "sketch", w.sketch,
                "collect", w.collectors.size(), chapterKey, w.chapters.size(), "serialize", w.serialize);
    }

    static String describe(Chap c) {
        String text = new String(files.get(c.content), StandardCharsets.UTF_8).trim();
        return text.substring(0, Math.min(30, text.length()));
    }

    static String computer(HttpExchange ex) {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/sequence";
    }

    static int num(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads query, url-encoded and multipart params; uploaded files go to up. */
    static void params(HttpExchange ex, Map<String, String> p, Map<String, byte[]> up) throws Exception {
        form(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        byte[] body = out.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            form(new String(body, StandardCharsets.UTF_8), p);
            return;
        }
        byte[] dash = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        for (int at = find(body, dash, 0); at >= 0; ) {
            int head = at + dash.length + 2, data = find(body, "\r\n\r\n".getBytes(), head), next = find(body, dash, head);
            if (data < 0 || next < 0) break;
            String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            byte[] value = Arrays.copyOfRange(body, data + 4, next - 2);
            if (headers.contains("filename=")) up.put(name, value);
            else p.put(name, new String(value, StandardCharsets.UTF_8));
            at = next;
        }
    }

    static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static int find(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (in[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(String.valueOf(e.getKey())) + ":" + json(e.getValue()));
            return j.toString();
        }
        if (o instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object e : (Collection<?>) o) j.add(json(e));
            return j.toString();
        }
        if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        if (o == null) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
