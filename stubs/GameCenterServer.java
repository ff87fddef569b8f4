/*
 * GameCenterServer: a plain stand-in for the game center's server, which is not rebuilt.
 *
 * It answers the /cmgcenter/op/... requests of the game-center client (unnamed.GameState) from
 * its own in-memory state, in the reply shapes GameState's parsers read (see shared protocol
 * notes), and serves a tiny blank PNG for every image URL its replies name. JDK only; run it
 * without a build:
 *
 *     java stubs/GameCenterServer.java 8099
 *
 * It listens on 127.0.0.1 on the given port. The user is named by the UID and UB request headers
 * (as returned by auto_reg); the signature headers are ignored. One line per request is printed.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.imageio.ImageIO;

public class GameCenterServer {
    static final String HOST = "http://gamecenter.example";
    static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static class User {
        String uid, ub, name, phone, province, city, mood;
        Set<String> friends = new LinkedHashSet<>();
        Set<String> requests = new LinkedHashSet<>();   // uids asking to be this user's friend
        Map<String, Long> best = new HashMap<>();       // leaderboard id -> best score
        Map<String, String> bestDate = new HashMap<>();
        Map<String, String> achieved = new LinkedHashMap<>(); // achievement id -> unlock date
        Map<String, String> cfg = new HashMap<>();
        List<String> games = new ArrayList<>();
    }

    static class Msg {
        String id, from, fromName, to, title, content, date;
        int type, status; // type 1 user message, 2 system message; status 0 unread, 1 read
    }

    static class Challenge {
        String id, sponsor, target, board, start, end, content;
        int type, experimentNum; // type 0: one rival; type 5: open arena
        long endMillis;
        Map<String, Long> scores = new LinkedHashMap<>();
        Map<String, Integer> tries = new HashMap<>();
    }

    static class Movement {
        String uid, text;
    }

    // leaderboard category tree: id, parent, title, type
    static final String[][] BOARDS = {
        {"0", "-1", "总排行榜", "0"},
        {"100", "-1", "关卡排行", "1"},
        {"1", "100", "第一关", "1"},
        {"2", "100", "第二关", "1"},
        {"3", "100", "第三关", "1"},
        {"200", "-1", "生存模式", "2"},
    };
    static final String[] LEVELS = {"1", "2", "3"};
    // achievements: id, title, description, points
    static final String[][] ACHIEVEMENTS = {
        {"1", "初次登场", "第一次进入游戏中心", "10"},
        {"2", "小试牛刀", "单次得分达到1000", "20"},
        {"3", "一代高手", "单次得分达到5000", "30"},
        {"4", "交友达人", "拥有3个好友", "20"},
        {"5", "勇于挑战", "发起一次挑战", "20"},
        {"6", "改头换面", "修改一次昵称", "10"},
    };
    // settings: id, name, description, default value
    static final String[][] SETTINGS = {
        {"1", "接收好友请求", "是否允许其他玩家加你为好友", "1"},
        {"2", "接收消息", "是否接收其他玩家的消息", "1"},
        {"3", "公开成绩", "是否在排行榜上显示你的成绩", "1"},
    };
    static final String[] GAME_NAMES = {"星际突击", "泡泡龙", "赛车狂飙", "疯狂麻将", "斗地主", "俄罗斯方块",
        "坦克大战", "水果忍者", "魔塔", "三国策略", "足球经理", "捕鱼达人", "连连看", "五子棋", "贪吃蛇"};

    static final Map<String, User> users = new LinkedHashMap<>();
    static final List<Msg> msgs = new ArrayList<>();
    static final List<Challenge> challenges = new ArrayList<>();
    static final List<Movement> movements = new ArrayList<>(); // newest last
    static int nextUid = 10001, nextMsg = 1, nextChallenge = 1;
    static byte[] png, gamePng; // game images a darker grey than the rest, told apart from the client's own sprites

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        png = png(0xC0C0C0);
        gamePng = png(0xA0A0A0);
        seed();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GameCenterServer::handle);
        server.start();
        System.out.println("GameCenterServer listening on 127.0.0.1:" + port);
    }

    static byte[] png(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }

    // ---------- seed data ----------

    static void seed() {
        String[][] seedUsers = {
            {"阿强", "13800000001", "北京", "北京", "今天也要加油"},
            {"小红", "13800000002", "广东", "广州", "开心就好"},
            {"大刘", "13800000003", "上海", "上海", "求挑战"},
            {"老王", "13800000004", "四川", "成都", "低调"},
            {"小李", "13800000005", "浙江", "杭州", "努力冲榜"},
        };
        for (String[] s : seedUsers) {
            User u = newUser(s[0], s[1]);
            u.province = s[2]; u.city = s[3]; u.mood = s[4];
        }
        for (int i = 6; i <= 12; i++) newUser("玩家" + (10000 + i), "138000000" + (i < 10 ? "0" + i : "" + i));
        int i = 0;
        for (User u : users.values()) {
            i++;
            for (String b : LEVELS) setScore(u, b, 300L * i * (4 - Integer.parseInt(b)) + 37 * i);
            setScore(u, "200", 150L * ((i * 7) % 12 + 1));
            for (int a = 1; a <= 1 + i % ACHIEVEMENTS.length; a++) u.achieved.put("" + a, now());
            for (int g = 0; g <= i % 4; g++) u.games.add(gameId((i + g * 3) % GAME_NAMES.length));
            if (!u.games.contains(gameId(0))) u.games.add(0, gameId(0));
        }
        makeFriends(users.get("10001"), users.get("10002"));
        makeFriends(users.get("10002"), users.get("10003"));
        makeFriends(users.get("10001"), users.get("10004"));
        users.get("10001").requests.add("10005");
        movements.clear();
        for (User u : users.values()) move(u, "加入了游戏");
        move(users.get("10001"), "和 小红 成为了好友");
        move(users.get("10003"), "在 第一关 中得到了 " + users.get("10003").best.get("1") + " 分");
        Challenge arena = newChallenge(users.get("10004"), null, "200", 3, 72);
        arena.type = 5;
        arena.content = users.get("10004").name + " 发起的擂台赛：生存模式，谁能超过我？";
        record(arena, "10004", users.get("10004").best.get("200"));
        record(arena, "10003", 900);
    }

    static User newUser(String name, String phone) {
        User u = new User();
        u.uid = "" + nextUid++;
        u.ub = UUID.randomUUID().toString().replace("-", "");
        u.name = name == null ? "玩家" + u.uid : name;
        u.phone = phone == null ? "" : phone;
        u.province = "北京"; u.city = "北京"; u.mood = "开心";
        for (String[] s : SETTINGS) u.cfg.put(s[0], s[3]);
        users.put(u.uid, u);
        return u;
    }

    // what a newly registered user finds: a friend, a pending request, two messages and a system
    // message, a challenge against them and a finished one
    static User register(String phone) {
        User u = newUser(null, phone);
        u.games.add(gameId(0));
        u.achieved.put("1", now());
        move(u, "加入了游戏");
        makeFriends(u, users.get("10001"));
        u.requests.add("10002");
        send(users.get("10001"), u, "你好，一起玩吧！");
        send(users.get("10003"), u, "敢不敢和我比一比第二关？");
        Msg m = send(null, u, "欢迎来到游戏中心！完成成就可以获得积分。");
        m.title = "欢迎";
        Challenge c = newChallenge(users.get("10001"), u, "1", 3, 24);
        record(c, "10001", 1200);
        Challenge done = newChallenge(users.get("10003"), u, "2", 1, 24);
        record(done, "10003", 800);
        record(done, u.uid, 950);
        return u;
    }

    static String gameId(int i) { return "" + (600001 + i); }

    static String now() { synchronized (DATE) { return DATE.format(new Date()); } }

    static void makeFriends(User a, User b) {
        a.friends.add(b.uid); b.friends.add(a.uid);
        a.requests.remove(b.uid); b.requests.remove(a.uid);
        if (a.friends.size() >= 3) unlock(a, "4");
        if (b.friends.size() >= 3) unlock(b, "4");
    }

    static void move(User u, String text) {
        Movement m = new Movement();
        m.uid = u.uid;
        m.text = u.name + " " + text;
        movements.add(m);
    }

    static void unlock(User u, String achId) {
        if (u.achieved.containsKey(achId)) return;
        u.achieved.put(achId, now());
        for (String[] a : ACHIEVEMENTS) if (a[0].equals(achId)) move(u, "获得了成就 " + a[1]);
    }

    static void setScore(User u, String board, long score) {
        Long old = u.best.get(board);
        if (old == null || score > old) { u.best.put(board, score); u.bestDate.put(board, now()); }
        Long all = u.best.get("0");
        if (!board.equals("0") && (all == null || score > all)) { u.best.put("0", score); u.bestDate.put("0", now()); }
    }

    static Msg send(User from, User to, String content) {
        Msg m = new Msg();
        m.id = "" + nextMsg++;
        m.from = from == null ? "0" : from.uid;
        m.fromName = from == null ? "系统" : from.name;
        m.to = to.uid;
        m.type = from == null ? 2 : 1;
        m.title = from == null ? "系统消息" : "来自" + from.name + "的消息";
        m.content = content;
        m.date = now();
        msgs.add(m);
        return m;
    }

    static Challenge newChallenge(User sponsor, User target, String board, int tries, int hours) {
        Challenge c = new Challenge();
        c.id = "" + nextChallenge++;
        c.sponsor = sponsor.uid;
        c.target = target == null ? null : target.uid;
        c.board = board;
        c.experimentNum = tries;
        c.start = now();
        c.endMillis = System.currentTimeMillis() + hours * 3600000L;
        synchronized (DATE) { c.end = DATE.format(new Date(c.endMillis)); }
        c.content = sponsor.name + " 向 " + (target == null ? "所有人" : target.name) + " 发起挑战：" + boardTitle(board) + "，每人 " + tries + " 次机会";
        c.scores.put(sponsor.uid, 0L);
        if (target != null) c.scores.put(target.uid, 0L);
        challenges.add(c);
        return c;
    }

    static void record(Challenge c, String uid, long score) {
        Long old = c.scores.get(uid);
        if (old == null || score > old) c.scores.put(uid, score);
        c.tries.merge(uid, 1, Integer::sum);
    }

    static boolean finished(Challenge c) {
        if (System.currentTimeMillis() > c.endMillis) return true;
        if (c.type == 5) return false;
        for (String uid : c.scores.keySet()) if (c.tries.getOrDefault(uid, 0) < c.experimentNum) return false;
        return true;
    }

    // winner of a finished one-rival challenge, or null on a tie
    static String winner(Challenge c) {
        long a = c.scores.getOrDefault(c.sponsor, 0L), b = c.scores.getOrDefault(c.target, 0L);
        return a == b ? null : a > b ? c.sponsor : c.target;
    }

    static String boardTitle(String id) {
        for (String[] b : BOARDS) if (b[0].equals(id)) return b[2];
        return "排行榜" + id;
    }

    // ---------- HTTP ----------

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            System.out.println(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : " " + URLDecoder.decode(rawQuery, StandardCharsets.UTF_8)));
            byte[] body;
            String type = "application/octet-stream";
            if (path.startsWith("/cmgcenter/op/")) {
                Map<String, String> q = parseQuery(rawQuery);
                String reply;
                synchronized (GameCenterServer.class) {
                    reply = route(path.substring("/cmgcenter/op/".length()), q, ex);
                }
                body = reply.getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/stub/friend") || path.equals("/stub/request")) {
                // test set-up: makes uid and friendId friends, or files a request from friendId to uid
                Map<String, String> q = parseQuery(rawQuery);
                synchronized (GameCenterServer.class) {
                    User u = users.get(q.get("uid")), f = users.get(q.get("friendId"));
                    if (path.equals("/stub/friend")) makeFriends(u, f); else u.requests.add(f.uid);
                }
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/stub/message")) {
                // test set-up: friendId sends uid a message with the given text
                Map<String, String> q = parseQuery(rawQuery);
                synchronized (GameCenterServer.class) {
                    send(users.get(q.get("friendId")), users.get(q.get("uid")), q.get("text"));
                }
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif")) {
                body = path.contains("/img/game/") ? gamePng : png;
                type = "image/png";
            } else {
                body = "<html><body>游戏详情</body></html>".getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        } catch (Throwable t) {
            t.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    // split on "&" and the first "=", then decode: a value's own "&" and "=" come as %26 and %3D
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String piece : raw.split("&")) {
            int eq = piece.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(piece.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(piece.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String route(String op, Map<String, String> q, HttpExchange ex) {
        String game = "";
        if (op.startsWith("games/")) {
            int slash = op.indexOf('/', 6);
            game = slash < 0 ? op.substring(6) : op.substring(6, slash);
            op = slash < 0 ? "" : op.substring(slash + 1); // drop the app id
        }
        String uidH = ex.getRequestHeaders().getFirst("UID"), ubH = ex.getRequestHeaders().getFirst("UB");
        User me = uidH == null ? null : users.get(uidH);
        if (me != null && !me.ub.equals(ubH)) me = null;
        if (op.equals("auto_reg")) {
            if (me == null) me = register(ex.getRequestHeaders().getFirst("x-up-calling-line-id"));
            return "<autoRegResponse><status>0</status>" + userXml("user", me, 0, null, true) + "</autoRegResponse>";
        }
        // the more-games page (GameState.start(MIDlet)) asks for it before anyone signs in
        if (me == null && op.equals("gameStore/recommended_game_list")) return gameList(null, q, null, "gameInfo");
        if (me == null) return action(1003, "用户未登录，请重新登录");
        switch (op) {
            case "up_nick_name": return rename(me, q.get("name"));
            case "message/send_message": return sendMessage(me, q);
            case "message/receive_messages": return messages(me, 1, q, true);
            case "message/user_sys_msgList": return messages(me, 2, q, "1".equals(q.get("all_flag")));
            case "message/delete_message": return deleteMessage(me, q.get("msgid"));
            case "friend_requests/friend_add": return friendAdd(me, q.get("friendId"));
            case "friend_requests/friend_accept": return friendAccept(me, q.get("friendId"));
            case "friend_requests/friend_ignore": return friendIgnore(me, q.get("friendId"));
            case "friend_requests/friend_delete": return friendDelete(me, q.get("friendId"));
            case "friend_requests/friend_list": return userList("friendListResponse", "users", "user", me, ids(me.friends), q, null);
            case "friend_requests/friend_applyList": return userList("friendApplyListResponse", "applyList", "user", me, ids(me.requests), q, null);
            case "friend_requests/friend_query": return friendQuery(me, q);
            case "leaderboards/": return uploadScore(me, q);
            case "leaderboards/high_scores": return highScores(me, q, false);
            case "leaderboards/friends_scores": return highScores(me, q, true);
            case "leaderboards/game_type_leaderboard_list": return boardTree(me, game, q);
            case "leaderboards/game_levels": return levels();
            case "game_movement": return movementList(me, q, null);
            case "friend_movement": return movementList(me, q, me.friends);
            case "user_movement": return movementList(me, q, Collections.singleton(q.getOrDefault("uid", me.uid)));
            case "user_game_list": return gameList(me, q, users.getOrDefault(q.get("uid"), me).games, "userGame");
            case "gameStore/recommended_game_list": return gameList(me, q, null, "gameInfo");
            case "achievements": return achievements(me);
            case "achievement/achievement_leaderboard": return achievementRanks(me, q);
            case "challenger/user_sponsor_challenge": return sponsor(me, q);
            case "challenger/delete_challenger": return deleteChallenge(me, q.get("challengerId"));
            case "challenger/user_challenger": return challengeStats(me);
            case "challenger/my_challenge_list": return challengeList(me, q, false);
            case "challenger/my_challenge_exp": return challengeList(me, q, true);
            case "challenger/challenge_situation": return situation(me, q);
            case "user/user_cfgDetails_list": return settings(me);
            case "user/update_userCfg": return updateSetting(me, q);
            case "product_module_list": return modules();
            default: return action(404, "未知请求 " + op);
        }
    }

    // ---------- XML helpers ----------

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String el(String tag, Object value) { return "<" + tag + ">" + esc(value) + "</" + tag + ">"; }

    static String action(int status, String message) {
        return "<response>" + el("status", status) + el("message", message) + "</response>";
    }

    static int num(Map<String, String> q, String key, int def) {
        try { return Integer.parseInt(q.get(key).trim()); } catch (Exception e) { return def; }
    }

    // one page of rows: returns {from, to, pagecount, currentPage}
    static int[] page(Map<String, String> q, int total) {
        int size = Math.max(1, num(q, "pageSize", 10));
        int count = Math.max(1, (total + size - 1) / size);
        int no = Math.min(Math.max(1, num(q, "pageNo", 1)), count);
        int from = (no - 1) * size;
        return new int[]{from, Math.min(total, from + size), count, no};
    }

    static String wrapper(String tag, int[] p) {
        return "<" + tag + " pagecount=\"" + p[2] + "\" currentPage=\"" + p[3] + "\">";
    }

    static String avatar(String uid) { return HOST + "/cmgcenter/img/avatar/" + uid + ".png"; }

    static int points(User u) {
        int sum = 0;
        for (String[] a : ACHIEVEMENTS) if (u.achieved.containsKey(a[0])) sum += Integer.parseInt(a[3]);
        return sum;
    }

    static String userXml(String tag, User u, int rank, Long score, boolean withUb) {
        StringBuilder sb = new StringBuilder("<" + tag + ">");
        sb.append(el("uid", u.uid));
        if (withUb) sb.append(el("ub", u.ub));
        sb.append(el("name", u.name));
        if (rank > 0) sb.append(el("rank", rank));
        sb.append(el("score", score != null ? score : u.best.getOrDefault("0", 0L)));
        sb.append(el("profilePictureUrl", avatar(u.uid)));
        sb.append(el("province", u.province)).append(el("city", u.city)).append(el("mood", u.mood));
        sb.append(el("gameFeint", points(u)));
        sb.append(el("completeDate", u.bestDate.getOrDefault("0", now())));
        sb.append(el("achievementNum", u.achieved.size()));
        return sb.append("</" + tag + ">").toString();
    }

    static List<User> ids(Collection<String> uids) {
        List<User> list = new ArrayList<>();
        for (String id : uids) if (users.containsKey(id)) list.add(users.get(id));
        return list;
    }

    // a paged user list; with scoreOf set, rows carry that score and their rank in the whole list
    static String userList(String root, String wrap, String item, User me, List<User> list, Map<String, String> q, Map<User, Long> scoreOf) {
        int[] p = page(q, list.size());
        StringBuilder sb = new StringBuilder("<" + root + ">" + el("status", 0) + wrapper(wrap, p));
        for (int i = p[0]; i < p[1]; i++) {
            User u = list.get(i);
            sb.append(userXml(item, u, scoreOf == null ? 0 : i + 1, scoreOf == null ? null : scoreOf.get(u), false));
        }
        return sb.append("</" + wrap + "></" + root + ">").toString();
    }

    // ---------- users and friends ----------

    static String rename(User me, String name) {
        if (name == null || name.trim().isEmpty()) return action(1, "昵称不能为空");
        name = name.trim();
        for (User u : users.values()) if (u != me && u.name.equals(name)) return action(2, "该昵称已被使用");
        String old = me.name;
        me.name = name;
        move(me, "(原名 " + old + ") 修改了昵称");
        unlock(me, "6");
        return action(0, "昵称修改成功");
    }

    static String friendAdd(User me, String id) {
        User f = users.get(id);
        if (f == null) return action(1, "该玩家不存在");
        if (f == me) return action(2, "不能添加自己为好友");
        if (me.friends.contains(f.uid)) return action(3, "你们已经是好友了");
        if (f.requests.contains(me.uid)) return action(4, "已经发送过好友请求，请等待对方确认");
        if ("0".equals(f.cfg.get("1"))) return action(5, "对方不接收好友请求");
        f.requests.add(me.uid);
        move(me, "申请添加 " + f.name + " 为好友");
        return action(0, "好友请求已发送");
    }

    static String friendAccept(User me, String id) {
        User f = users.get(id);
        if (f == null || !me.requests.contains(f.uid)) return action(1, "没有该好友请求");
        makeFriends(me, f);
        move(me, "和 " + f.name + " 成为了好友");
        return action(0, "已添加 " + f.name + " 为好友");
    }

    static String friendIgnore(User me, String id) {
        if (id == null || !me.requests.remove(id)) return action(1, "没有该好友请求");
        return action(0, "已忽略该好友请求");
    }

    static String friendDelete(User me, String id) {
        User f = users.get(id);
        if (f == null || !me.friends.contains(f.uid)) return action(1, "对方不是你的好友");
        me.friends.remove(f.uid);
        f.friends.remove(me.uid);
        return action(0, "已删除好友 " + f.name);
    }

    static String friendQuery(User me, Map<String, String> q) {
        String name = q.getOrDefault("name", "").trim(), tel = q.getOrDefault("tel", "").trim();
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me) continue;
            boolean byName = !name.isEmpty() && (u.name.contains(name) || u.uid.equals(name));
            boolean byTel = !tel.isEmpty() && !u.phone.isEmpty() && u.phone.contains(tel);
            if (byName || byTel) found.add(u);
        }
        return userList("friendQueryResponse", "users", "user", me, found, q, null);
    }

    // ---------- messages ----------

    static String sendMessage(User me, Map<String, String> q) {
        User f = users.get(q.get("friendId"));
        String text = q.getOrDefault("message", "").trim();
        if (f == null) return action(1, "该玩家不存在");
        if (text.isEmpty()) return action(2, "消息内容不能为空");
        if ("0".equals(f.cfg.get("2"))) return action(3, "对方不接收消息");
        send(me, f, text);
        return action(0, "消息发送成功");
    }

    // type 1 user messages, 2 system messages; without "all" only the unread ones
    static String messages(User me, int type, Map<String, String> q, boolean all) {
        List<Msg> list = new ArrayList<>();
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Msg m = msgs.get(i);
            if (m.to.equals(me.uid) && m.type == type && (all || m.status == 0)) list.add(m);
        }
        int[] p = page(q, list.size());
        StringBuilder sb = new StringBuilder("<messageListResponse>" + el("status", 0) + wrapper("messages", p));
        for (int i = p[0]; i < p[1]; i++) {
            Msg m = list.get(i);
            sb.append("<message>").append(el("msgid", m.id)).append(el("msgfromid", m.from)).append(el("msgfrom", m.fromName))
              .append(el("content", m.content)).append(el("dateline", m.date)).append(el("status", m.status))
              .append(el("msgTitle", m.title)).append(el("type", m.type)).append(el("createDate", m.date))
              .append(el("subject", m.title)).append("</message>");
            m.status = 1;
        }
        return sb.append("</messages></messageListResponse>").toString();
    }

    static String deleteMessage(User me, String id) {
        for (Iterator<Msg> it = msgs.iterator(); it.hasNext(); ) {
            Msg m = it.next();
            if (m.id.equals(id) && m.to.equals(me.uid)) { it.remove(); return action(0, "消息已删除"); }
        }
        return action(1, "消息不存在");
    }

    // ---------- scores and leaderboards ----------

    static String uploadScore(User me, Map<String, String> q) {
        String board = q.getOrDefault("leaderboard_id", "0");
        long score;
        try { score = Long.parseLong(q.get("score").trim()); } catch (Exception e) { return action(1, "成绩格式错误"); }
        setScore(me, board, score);
        move(me, "在 " + boardTitle(board) + " 中得到了 " + score + " 分");
        if (score >= 1000) unlock(me, "2");
        if (score >= 5000) unlock(me, "3");
        for (Challenge c : challenges) {
            if (!c.board.equals(board) || finished(c)) continue;
            if (c.type == 5 || (c.scores.containsKey(me.uid) && c.tries.getOrDefault(me.uid, 0) < c.experimentNum)) record(c, me.uid, score);
        }
        List<User> ranked = ranked(board, null);
        return action(0, "成绩上传成功，你在 " + boardTitle(board) + " 排第 " + (ranked.indexOf(me) + 1) + " 名");
    }

    // users with a score on the board (only those in "among" when given), best first
    static List<User> ranked(String board, Set<String> among) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.best.containsKey(board) || (among != null && !among.contains(u.uid))) continue;
            if ("0".equals(u.cfg.get("3")) && among == null) continue;
            list.add(u);
        }
        list.sort((a, b) -> Long.compare(b.best.get(board), a.best.get(board)));
        return list;
    }

    static String highScores(User me, Map<String, String> q, boolean friends) {
        String board = q.getOrDefault("leaderboard_id", "0");
        Set<String> among = null;
        if (friends) { among = new HashSet<>(me.friends); among.add(me.uid); }
        List<User> list = ranked(board, among);
        Map<User, Long> scoreOf = new HashMap<>();
        for (User u : list) scoreOf.put(u, u.best.get(board));
        return userList("highScoresResponse", "highScores", "highScore", me, list, q, scoreOf);
    }

    // a game's boards: only this game (app id 0, the client's own) has the category tree; any
    // other game (setAppInfo with another id, e.g. a catalogue game 600001..) has the overall board
    static String[][] boardsOf(String game) {
        return game.equals("0") ? BOARDS : new String[][]{BOARDS[0]};
    }

    // the category tree: the element must be the root's first child, with no whitespace before it.
    // A game with a single board gets that board's first page instead (leaderboardResponse), which
    // the client opens directly (code 12).
    static String boardTree(User me, String game, Map<String, String> q) {
        String[][] boards = boardsOf(game);
        if (boards.length == 1) {
            q.put("leaderboard_id", boards[0][0]);
            return "<response>" + highScores(me, q, false).replace("highScoresResponse", "leaderboardResponse") + "</response>";
        }
        StringBuilder sb = new StringBuilder("<response><gameLeaderboardListResponse>" + el("status", 0));
        for (String[] b : boards) {
            sb.append("<leaderboard leaderboardId=\"").append(b[0]).append("\" parent=\"").append(b[1]).append("\">")
              .append(el("title", b[2])).append(el("type", b[3])).append(el("description", b[2] + "的最高成绩"))
              .append(el("startTime", "2026-01-01 00:00:00")).append(el("endTime", "2027-12-31 23:59:59")).append("</leaderboard>");
        }
        return sb.append("</gameLeaderboardListResponse></response>").toString();
    }

    static String levels() {
        StringBuilder sb = new StringBuilder("<gameLevelsResponse>" + el("status", 0));
        for (String id : LEVELS) sb.append("<levels>").append(el("title", boardTitle(id))).append(el("leaderboardId", id)).append("</levels>");
        return sb.append("</gameLevelsResponse>").toString();
    }

    // ---------- movements and games ----------

    static String movementList(User me, Map<String, String> q, Set<String> of) {
        List<Movement> list = new ArrayList<>();
        for (int i = movements.size() - 1; i >= 0; i--) {
            Movement m = movements.get(i);
            if (of == null || of.contains(m.uid)) list.add(m);
        }
        int[] p = page(q, list.size());
        StringBuilder sb = new StringBuilder("<movementListResponse>" + el("status", 0) + wrapper("movements", p));
        for (int i = p[0]; i < p[1]; i++) {
            Movement m = list.get(i);
            User u = users.get(m.uid);
            sb.append("<movement>").append(el("uid", m.uid)).append(el("name", u.name)).append(el("profilePictureUrl", avatar(m.uid)))
              .append(el("message", m.text)).append("</movement>");
        }
        return sb.append("</movements></movementListResponse>").toString();
    }

    // the given game ids, or every game when null
    static String gameList(User me, Map<String, String> q, List<String> ids, String item) {
        List<String> list = new ArrayList<>();
        if (ids != null) list.addAll(ids);
        else for (int i = 0; i < GAME_NAMES.length; i++) list.add(gameId(i));
        int[] p = page(q, list.size());
        StringBuilder sb = new StringBuilder("<gameListResponse>" + el("status", 0) + wrapper("gameList", p));
        for (int i = p[0]; i < p[1]; i++) {
            String id = list.get(i);
            int players = 0;
            for (User u : users.values()) if (u.games.contains(id)) players++;
            sb.append("<" + item + ">").append(el("productName", GAME_NAMES[Integer.parseInt(id) - 600001])).append(el("productId", id))
              .append(el("gameImgUrl", HOST + "/cmgcenter/img/game/" + id + ".png")).append(el("userNum", 100 + players))
              .append(el("gameDetailsUrl", HOST + "/cmgcenter/game/" + id + ".html")).append("</" + item + ">");
        }
        return sb.append("</gameList></gameListResponse>").toString();
    }

    // ---------- achievements ----------

    static String achievements(User me) {
        StringBuilder sb = new StringBuilder("<achievementsResponse>" + el("status", 0) + "<achievements>");
        for (String[] a : ACHIEVEMENTS) {
            String date = me.achieved.get(a[0]);
            sb.append("<achievement>").append(el("title", a[1])).append(el("description", a[2])).append(el("feint", a[3]))
              .append(el("isUnlocked", date != null)).append(date == null ? "" : el("unlockDate", date))
              .append(el("iconUrl", HOST + "/cmgcenter/img/achievement/" + a[0] + ".png")).append("</achievement>");
        }
        return sb.append("</achievements></achievementsResponse>").toString();
    }

    // users by achievement points; friend_flag=1 keeps the user and their friends
    static String achievementRanks(User me, Map<String, String> q) {
        List<User> list = new ArrayList<>();
        for (User u : users.values())
            if (!"1".equals(q.get("friend_flag")) || u == me || me.friends.contains(u.uid)) list.add(u);
        list.sort((a, b) -> points(b) - points(a));
        Map<User, Long> scoreOf = new HashMap<>();
        for (User u : list) scoreOf.put(u, (long) points(u));
        return userList("achievementLeaderboardResponse", "users", "user", me, list, q, scoreOf);
    }

    // ---------- challenges ----------

    static String sponsor(User me, Map<String, String> q) {
        User rival = users.get(q.get("by_challenger_uid"));
        String board = q.getOrDefault("g_leaderboard_id", "1");
        if (rival == null) return action(3002, "对手不存在");
        if (rival == me) return action(3003, "不能向自己发起挑战");
        for (Challenge c : challenges)
            if (c.type == 0 && c.sponsor.equals(me.uid) && rival.uid.equals(c.target) && !finished(c))
                return action(3001, "你已经向 " + rival.name + " 发起过挑战，请等待挑战结束");
        Challenge c = newChallenge(me, rival, board, Math.max(1, num(q, "experiment_num", 3)), Math.max(1, num(q, "time_long", 24)));
        move(me, "向 " + rival.name + " 发起了挑战");
        unlock(me, "5");
        send(null, rival, me.name + " 向你发起了挑战：" + boardTitle(board)).title = "挑战通知";
        return "<sponsorResponse>" + el("status", 0) + challengeXml(c, me) + el("message", "创建挑战成功") + "</sponsorResponse>";
    }

    static String challengeXml(Challenge c, User me) {
        boolean done = finished(c);
        String w = c.type == 0 && done ? winner(c) : null;
        return "<challenger>" + el("challengerId", c.id) + el("content", c.content + (w == null ? "" : "，胜者：" + users.get(w).name))
            + el("challengerUid", c.sponsor) + el("challengerType", done ? 5 : c.type) + el("leaderboardId", c.board)
            + el("ratio", "1:1") + el("honorPoints", 10) + el("participantNum", c.scores.size())
            + el("score", c.scores.getOrDefault(me.uid, 0L)) + el("availableTime", c.end) + el("startTime", c.start)
            + el("experimentNum", c.experimentNum) + "</challenger>";
    }

    // open challenges the user is in (and open arenas), or the finished ones
    static String challengeList(User me, Map<String, String> q, boolean done) {
        List<Challenge> list = new ArrayList<>();
        for (int i = challenges.size() - 1; i >= 0; i--) {
            Challenge c = challenges.get(i);
            boolean mine = c.scores.containsKey(me.uid) || (c.type == 5 && !done);
            if (mine && finished(c) == done) list.add(c);
        }
        int[] p = page(q, list.size());
        StringBuilder sb = new StringBuilder("<challengeListResponse>" + el("status", 0) + wrapper("challengers", p));
        for (int i = p[0]; i < p[1]; i++) sb.append(challengeXml(list.get(i), me));
        return sb.append("</challengers></challengeListResponse>").toString();
    }

    static String situation(User me, Map<String, String> q) {
        Challenge c = null;
        for (Challenge x : challenges) if (x.id.equals(q.get("challenger_id"))) c = x;
        if (c == null) return "<challengeSituationResponse>" + el("status", 1) + "</challengeSituationResponse>";
        List<Map.Entry<String, Long>> list = new ArrayList<>(c.scores.entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        int[] p = page(q, list.size());
        StringBuilder sb = new StringBuilder("<challengeSituationResponse>" + el("status", 0) + wrapper("challengers", p));
        for (int i = p[0]; i < p[1]; i++) {
            Map.Entry<String, Long> e = list.get(i);
            sb.append("<challengeUser>").append(el("name", users.get(e.getKey()).name)).append(el("uid", e.getKey()))
              .append(el("challengeScore", e.getValue())).append(el("challengeRank", i + 1)).append("</challengeUser>");
        }
        return sb.append("</challengers></challengeSituationResponse>").toString();
    }

    static String deleteChallenge(User me, String id) {
        for (Iterator<Challenge> it = challenges.iterator(); it.hasNext(); ) {
            Challenge c = it.next();
            if (c.id.equals(id) && c.type == 0 && c.scores.containsKey(me.uid)) {
                it.remove();
                return action(0, "挑战已删除");
            }
        }
        return action(1, "无法删除该挑战");
    }

    static String challengeStats(User me) {
        int won = 0, lost = 0;
        for (Challenge c : challenges) {
            if (c.type != 0 || !c.scores.containsKey(me.uid) || !finished(c)) continue;
            String w = winner(c);
            if (me.uid.equals(w)) won++; else if (w != null) lost++;
        }
        int ratio = won + lost == 0 ? 0 : won * 100 / (won + lost);
        return "<userChallengerResponse>" + el("status", 0) + el("victoryNum", won) + el("failureNum", lost)
            + el("ratio", ratio + "%") + el("honorPoints", won * 10) + "</userChallengerResponse>";
    }

    // ---------- settings and modules ----------

    static String settings(User me) {
        StringBuilder sb = new StringBuilder("<userCfgResponse>" + el("status", 0));
        for (String[] s : SETTINGS)
            sb.append("<cfgDetails>").append(el("configId", s[0])).append(el("configName", s[1])).append(el("description", s[2]))
              .append(el("configValue", me.cfg.get(s[0]))).append("</cfgDetails>");
        return sb.append("</userCfgResponse>").toString();
    }

    static String updateSetting(User me, Map<String, String> q) {
        String id = q.get("config_id"), value = q.get("config_value");
        if (id == null || !me.cfg.containsKey(id)) return action(1, "设置项不存在");
        if (value == null || value.trim().isEmpty()) return action(2, "设置值不能为空");
        me.cfg.put(id, value.trim());
        return action(0, "设置已保存");
    }

    static String modules() {
        String[] names = {"leaderboard", "achievement", "challenger", "friend", "message", "stroll", "userAccount"};
        StringBuilder sb = new StringBuilder("<productModuleResponse>" + el("status", 0));
        // -Dmodules.off=stroll,userAccount (before the file name) turns modules off
        List<String> off = Arrays.asList(System.getProperty("modules.off", "").split(","));
        for (String n : names) sb.append(el(n, !off.contains(n)));
        return sb.append("</productModuleResponse>").toString();
    }
}
