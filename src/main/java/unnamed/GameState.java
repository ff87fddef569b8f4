/*
 * Runs a game-center overlay on a MIDP canvas and also acts as the client for its HTTP service.
 * start() resets the canvas statics, builds the GameState instance and a GameCanvas thread, and
 * switches the display to the canvas; stop() restores the display that was captured at start. Each
 * server call builds a path and a name=value query and goes through fetch() and request(). These
 * sign the call with HMAC-SHA1, add account headers and return the raw XML bytes or null. The
 * caller then reads status and message by string search, or walks the reply with XmlReader into
 * profiles, games, messages and other records, with paging left in the shared pageCount and
 * currentPage. In components, slot 0 holds the current screen and slot 1 the toast; the loading
 * flag stops layer updates and input while a small square is animated.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import game.core.GameCanvas;
import game.core.Screen;

public final class GameState extends Screen implements ActionListener {
    /**
     * Sent on every request as the X-OF-Key header. It is set only through setAppInfo, which masks
     * it in the console log.
     */
    private static String appKey = "";
    /**
     * Signing secret: sign() puts it inside the signed text and also uses it, followed by "&", as
     * the HMAC key.
     */
    private static String encodeKey = "";

    /**
     * Sent as the x-up-calling-line-id header when it is neither null nor empty. Nothing in this
     * class assigns it.
     */
    public static String callingLineId = "";
    /**
     * Put into most request paths right after /op/games/, so setAppInfo has to run before any of
     * those calls.
     */
    private static int appId = 0;

    /**
     * Recreated on each start(). Its run loop gets its own thread, and it is the Displayable shown
     * while the overlay is up.
     */
    static GameCanvas gameCanvas;
    /**
     * Whatever the display showed when start() ran; stop() hands the display back to it.
     */
    private static Displayable previousDisplayable;

    public static GameConfig config;

    public static MIDlet midlet;
    public static UserProfile userProfile;
    /**
     * Cleared by stop(). While it is false showToast returns at once, so replies that arrive after
     * stop() raise no toast.
     */
    public static boolean running = false;
    /**
     * Eight feature switches, filled by parseModules: 0 leaderboard, 1 achievement, 2 challenger,
     * 3 friend, 5 message, 6 stroll, 7 userAccount.
     */
    public static boolean[] moduleEnabled;
    public static boolean ready = false;
    /**
     * Chosen by loadLeaderboardTypes from the reply's root tag: true for a
     * gameLeaderboardListResponse, false for a leaderboardResponse.
     */
    public static boolean isGameLeaderboard = true;
    /**
     * True after the two-argument start() and false after the one-argument one.
     */
    public static boolean fromLoader = true;
    public static boolean started = false;
    HomeScreen homeScreen;
    MoreGamesScreen moreGamesScreen;

    /**
     * The live overlay. The constructor assigns it, and getInputBox binds the input box to
     * whichever instance exists at its first call.
     */
    public static GameState instance;

    /**
     * Two layers. Slot 0 is the current screen, written by setCurrent and handleEvent; slot 1 is
     * the toast written by showToast. draw paints 0 and then 1, and update serves only the highest
     * visible slot.
     */
    public static Component[] components;

    /**
     * Position of the loading square, from 0 to 4. shakeTick counts the frames drawn while loading
     * and sets how fast the position changes.
     */
    private int shakeStep;
    private int shakeTick;

    /**
     * While true, draw adds the loading square, and update neither updates layers nor delivers
     * pointer events.
     */
    private static boolean loading;

    /**
     * Paging of the last list that was parsed. parseList and parseMessages reset both to 1 and
     * then overwrite them from the container tag's pagecount and currentPage attributes, so read
     * them right after the list call returns.
     */
    public static int pageCount = 1;
    public static int currentPage = 1;

    /**
     * Path and query of the last request that went out. request() compares a new call against them
     * to drop repeats.
     */
    private static String lastUrl = "";
    private static String lastData = "";

    private static long lastRequestTime = 0;
    /**
     * Window in milliseconds: a repeat of the same path and query inside it returns null and sends
     * nothing.
     */
    private static long minInterval = 1000;

    /**
     * Created once by getInputBox and reused after that.
     */
    private static InputBox inputBox;
    private static Image sheet;

    /**
     * sheet is loaded inside this first initializer. Static initializers run in text order and
     * every crop below reads sheet, so this field has to stay the first of them.
     */
    public static final Image iconFrame = Gfx.crop(sheet = Gfx.loadImage("/res/p.png"), 1, 1, 32, 32);
    public static final Image iconFrameAlt = Gfx.crop(sheet, 70, 1, 32, 32);
    public static final Image smallMark = Gfx.crop(sheet, 81, 37, 11, 8);
    public static final Image panelBg = Gfx.crop(sheet, 1, 55, 100, 50);
    public static Image checkOn = Gfx.crop(sheet, 103, 17, 15, 15);
    public static Image checkOff = Gfx.crop(sheet, 103, 1, 15, 15);
    public static Image closeIcon = Gfx.crop(sheet, 34, 1, 35, 35);

    public static Image titleBar = Gfx.crop(sheet, 1, 37, 80, 17);

    /**
     * Entry used when a GameConfig is given. It drops the cached lists of the rank, achievement
     * and message screens so no data from an earlier session remains in those statics. The new
     * instance keeps the constructor's pendingValue of 99.
     */
    public static void start(MIDlet midletArg, GameConfig configArg) {
    		fromLoader = true;
    		GameState.config = configArg;

        // resetState must run before the new canvas and instance are made, because it sets
        // gameCanvas to null.
        resetState();
        running = true;

        midlet = midletArg;
        started = true;

        RankScreen.overallRanks = null;
        AchievementScreen.unfinishedList = null;
        AchievementScreen.finishedList = null;
        AchievementScreen.achievements = null;
        MessagesScreen.systemMessages = null;
        MessagesScreen.userMessages = null;
        // Suggests a collection right after the cached lists above were released.
        System.gc();

        gameCanvas = new GameCanvas();
        instance = new GameState();
        new Thread(gameCanvas).start();
        GameCanvas.setScreen(instance);
        // The current Displayable has to be read before setCurrent below; otherwise stop() would
        // restore the canvas itself.
        previousDisplayable = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(gameCanvas);
    }

    /**
     * Entry without a config: the config field is left as it was, and the new instance gets
     * pendingValue 100 in place of the constructor's 99.
     */
    public static void start(MIDlet midletArg) {
        fromLoader = false;
        resetState();
        running = true;

        midlet = midletArg;
        started = true;

        gameCanvas = new GameCanvas();
        instance = new GameState();
        // Replaces the 99 set by the constructor. 100 is the other value update() checks in
        // appliedValue.
        instance.pendingValue = 100;
        new Thread(gameCanvas).start();
        GameCanvas.setScreen(instance);
        previousDisplayable = Display.getDisplay(midlet).getCurrent();
        Display.getDisplay(midlet).setCurrent(gameCanvas);
    }

    /**
     * Requires an earlier start(), since instance and midlet are dereferenced here. It sets
     * pendingValue to -1, a value update() has no branch for, and gives the display back.
     */
    public static void stop() {
        running = false;
        instance.pendingValue = -1;
        Display.getDisplay(midlet).setCurrent(previousDisplayable);
        GameCanvas.stopped = true;
    }

    /**
     * Returns the canvas statics to their starting values. A restarted overlay then begins with a
     * frame rate of 10 and zeroed timing counters rather than the values of an earlier run.
     */
    private static void resetState() {
        gameCanvas = null;
        previousDisplayable = null;
        Screen.sharedCounter = 0;
        Screen.frameRate = 10;
        GameCanvas.paused = false;
        GameCanvas.stopped = false;
        GameCanvas.graphics = null;
        GameCanvas.frameStart = 0L;
        GameCanvas.frameTime = 0L;
        GameCanvas.loopCount = 0;
    }

    /**
     * Each construction replaces instance, components and moduleEnabled. A screen that still holds
     * the old arrays no longer sees the live ones. pendingValue starts at 99.
     */
    public GameState() {
        instance = this;
        // Both slots start as null; draw and update skip null slots.
        components = new Component[2];
        moduleEnabled = new boolean[8];
        for (int enabledIndex = 0; enabledIndex < moduleEnabled.length; enabledIndex++) {
            moduleEnabled[enabledIndex] = true;
        }
        pendingValue = 99;
    }


    public static void showLoading() {
        loading = true;
    }

    public static void hideLoading() {
        loading = false;
    }


    /**
     * Stores the id used in request paths and the two keys read by request() and sign(). The log
     * prints only the id.
     */
    public static void setAppInfo(int appIdArg, String key, String encode) {
        appId = appIdArg;
        appKey = key;
        encodeKey = encode;
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        System.out.println(new StringBuffer("ApplicationId:").append(appIdArg).toString());
        System.out.println("Key:***");
        System.out.println("EncodeKey:***");
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    /**
     * Key codes the canvas treats as the left and right soft keys; they are also echoed to the
     * console.
     */
    public static void setSoftKeys(int leftKeyCode, int rightKeyCode) {
        GameCanvas.softKeyLeft = leftKeyCode;
        GameCanvas.softKeyRight = rightKeyCode;
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        System.out.println(new StringBuffer("leftSoftKeyCode:").append(leftKeyCode).toString());
        System.out.println(new StringBuffer("rightSoftKeyCode:").append(rightKeyCode).toString());
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }


    /**
     * Makes up to three auto-registration attempts, one second apart, with no wait before the
     * first. It stops early once NetworkState reports a sign-in. request() also calls it when a
     * reply carries status 1003.
     */
    public static void registerWithRetry() {


        int tries = 0;
        while (tries < 3) {
            if (tries != 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignoredInterrupted) {
                }
            }
            tries++;
            // userProfile takes each attempt's result, so if all three attempts fail it ends up
            // null and the UB and UID headers stop being sent.
            userProfile = autoRegister();
            if (NetworkState.isSignedIn()) {
                break;
            }
        }
        System.out.println(userProfile);

    }

    /**
     * Returns the profile only when the reply's status is "0". Any other status shows the server's
     * message as a toast and returns null.
     */
    private static UserProfile autoRegister() {
        boolean connected = false;

        try {
            byte[] arBytes = fetch(new StringBuffer("/op/games/").append(appId).append("/auto_reg").toString(), null);
            // Set before decoding. A null reply makes the next line throw, and the catch uses this
            // flag to pick the connection-failure toast rather than the maintenance one.
            connected = arBytes != null;
            String responseText = new String(arBytes, "UTF-8");
            System.out.println(responseText);

            ByteArrayInputStream input = new ByteArrayInputStream(arBytes);
            // parseUserProfile reads from the start of the document until a user or highScore end
            // tag, or the end of the document. Tags such as uid and ub anywhere in the reply land
            // in the profile; ub becomes sessionKey, which later goes out as the UB header.
            UserProfile profile = parseUserProfile(createReader(input));
            input.close();

            // Status is checked after the profile is parsed. When the status is not "0", the
            // parsed profile is thrown away.
            String status = extractStatus(responseText);
            if (status.equals("0")) {
                return profile;
            }
            String serverMsg = extractMessage(responseText);
            showToast(serverMsg);
            return null;
        }
        catch (Exception e) {
            // A reply that arrived but has no status or message tag also ends up here, through the
            // substring in extractStatus or extractMessage. It gets the maintenance toast because
            // bytes did arrive.
            if (!connected) {
                System.out.println("net bad....!!!!!!!!!!");
                showToast("连接失败,请修改网络设置,采用CMWAP连接");
            } else {
                System.out.println("net ok....!!!!!!!!!!");
                showToast("系统维护中,请稍后登陆");
            }
            new StringBuffer("getLoginInfo:").append(e.getMessage()).toString();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The name goes into the query as given, without escapeValue. onCommand has already rejected
     * it when Gfx.hasSpecialChars was true and checked its length.
     */
    private static boolean updateNickName(String body) {
        try {
            byte[] start = fetch(new StringBuffer("/op/games/").append(appId).append("/up_nick_name").toString(), new StringBuffer("name=").append(body).toString());
            String xml = new String(start, "UTF-8");

            System.out.println(new StringBuffer("upNickName ").append(xml).toString());
            // showMessage runs before the status check and throws when the reply has no message
            // tag; the catch then returns false.
            showMessage(xml);
            if (extractStatus(xml).equals("0")) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            new StringBuffer("upNickName:").append(e.getMessage()).toString();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the message text goes through escapeValue, so an "&" or "=" inside it stays part of the
     * message value; friendId is inserted as given. The caller learns the outcome only through the
     * toast of the server's message.
     */
    public static void sendMessage(String friendId, String message) {
        try {
            byte[] start;
            String xml;
            System.out.println("sending message to.......");
            // Sent as friendId=...&message=...; signParams later unescapes the message value so
            // the signature covers the original text.
            start = fetch("/op/message/send_message", new StringBuffer("friendId=").append(friendId).append("&message=").append(escapeValue(message)).toString());
            xml = new String(start, "UTF-8");
            System.out.println(new StringBuffer("sendMsgTo ").append(xml).toString());
            showMessage(xml);
            return;
        }
        catch (Exception e) {
            new StringBuffer("sendMsgTo:").append(e.getMessage()).toString();
            e.printStackTrace();
            return;
        }
    }

    /**
     * The same pattern as the other friend calls: a null reply or missing tags throw inside the
     * try and give false; otherwise the server's message is shown and status "0" means true.
     */
    public static boolean deleteFriend(String friendId) {
        try {
            byte[] start;
            String xml;
            start = fetch("/op/friend_requests/friend_delete", new StringBuffer("friendId=").append(friendId).toString());
            xml = new String(start, "UTF-8");
            System.out.println(new StringBuffer("deleteUserFriend ").append(xml).toString());
            showMessage(xml);
            if (extractStatus(xml).equals("0")) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            new StringBuffer("deleteUserFriend:").append(e.getMessage()).toString();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends a friend request to friendId. It returns true when the status is "0" and false for any
     * failure, including a null reply.
     */
    public static boolean addFriend(String friendId) {
        try {
            byte[] start;
            String xml;
            start = fetch("/op/friend_requests/friend_add", new StringBuffer("friendId=").append(friendId).toString());
            xml = new String(start, "UTF-8");
            System.out.println(new StringBuffer("addFriend").append(xml).toString());
            showMessage(xml);
            if (extractStatus(xml).equals("0")) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            new StringBuffer("addFriend").append(e.getMessage()).toString();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Accepts a pending request from friendId; its log labels reuse the add-friend text.
     */
    public static boolean acceptFriend(String friendId) {
        try {
            byte[] start;
            String xml;
            start = fetch("/op/friend_requests/friend_accept", new StringBuffer("friendId=").append(friendId).toString());
            xml = new String(start, "UTF-8");
            System.out.println(new StringBuffer("addFriend").append(xml).toString());
            showMessage(xml);
            if (extractStatus(xml).equals("0")) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            new StringBuffer("addFriend").append(e.getMessage()).toString();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Declines a pending request from friendId. It also returns false when the reply could not be
     * fetched or parsed.
     */
    public static boolean ignoreFriend(String friendId) {
        try {
            byte[] start;
            String xml;
            start = fetch("/op/friend_requests/friend_ignore", new StringBuffer("friendId=").append(friendId).toString());
            xml = new String(start, "UTF-8");
            System.out.println(new StringBuffer("ignoreFriend").append(xml).toString());
            showMessage(xml);
            if (extractStatus(xml).equals("0")) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            new StringBuffer("ignoreFriend").append(e.getMessage()).toString();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a pair {code, text}: {"0", server message} when the status is "0", and otherwise
     * {"999", fixed failure text}, also when fetching or parsing throws. No toast is shown here,
     * so showing result[1] is left to the caller.
     */
    public static String[] uploadScore(int score, String leaderboardId) {
        try {
            byte[] start;
            String xml;
            // The path ends with a slash after leaderboards, and the score is sent as its decimal
            // text.
            start = fetch(new StringBuffer("/op/games/").append(appId).append("/leaderboards/").toString(), new StringBuffer("leaderboard_id=").append(leaderboardId).append("&score=").append(score).toString());
            xml = new String(start, "UTF-8");
            System.out.println(new StringBuffer("uploadScore ").append(xml).toString());

            String[] result;
            if (extractStatus(xml).equals("0")) {
                result = new String[]{
                    "0", extractMessage(xml)
                };
            } else {
                result = new String[]{
                    "999", "上传成绩失败，请稍后再试"
                };
            }
            System.out.println(new StringBuffer("+++++++++=+++++").append(result[0]).append(result[1]).toString());
            return result;
        }
        catch (Exception e) {
            new StringBuffer("uploadScore:").append(e.getMessage()).toString();
            e.printStackTrace();
            return new String[]{
                "999", "上传成绩失败，请稍后再试"
            };
        }
    }

    /**
     * configId and configValue go in without escaping. buildQuery and signParams split on "&" and
     * "=", so neither value may contain those characters.
     */
    public static boolean updateUserSetting(String configId, String configValue) {
        try {
            byte[] start;
            String xml;
            start = fetch("/op/user/update_userCfg", new StringBuffer("config_id=").append(configId).append("&config_value=").append(configValue).toString());
            xml = new String(start, "UTF-8");
            System.out.println(new StringBuffer("updateUserSetting").append(xml).toString());
            showMessage( xml);
            if (extractStatus(xml).equals("0")) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            new StringBuffer("updateUserSetting").append(e.getMessage()).toString();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * people_num=1, honor_use=0 and challenger_type=0 are fixed in every request. Callers tell
     * results apart by description: "0" plus fields parsed from the reply on success, the server's
     * status code plus extra holding its message otherwise, and null when fetching or parsing
     * threw.
     */
    public static ChallengeInfo sponsorChallenge(int experimentNum, String timeLong, String challengedUid, String leaderboardId) {
        try {
            byte[] start;
            String xml;
            start = fetch(new StringBuffer("/op/games/").append(appId).append("/challenger/user_sponsor_challenge").toString(), new StringBuffer("experiment_num=").append(experimentNum).append("&time_long=").append(timeLong).append("&people_num=1").append("&honor_use=0").append("&challenger_type=0").append("&by_challenger_uid=").append(challengedUid).append("&g_leaderboard_id=").append(leaderboardId).toString());
            xml = new String(start, "UTF-8");
            System.out.println(new StringBuffer("sponsor_challenger ").append(xml).toString());

            String statusCode = extractStatus(xml);
            if ("0".equals(statusCode)) {
                // A second reader over the same bytes. parseChallenger walks from the start of the
                // document to the first challenger end tag or the end, so reply-level tags such as
                // challengerId found before that are kept.
                XmlReader reader = createReader(new ByteArrayInputStream(start));
                ChallengeInfo info = parseChallenger(reader);
                // Overwrites description with the status, so success and failure report through
                // the same field.
                info.description = "0";
                showToast("创建挑战成功");
                return info;
            } else {
                // A failed request still returns an object, with only description and extra filled
                // in; no toast is shown for it.
                ChallengeInfo info = new ChallengeInfo();
                info.description = statusCode;

                info.extra = extractMessage(xml);
                return info;
            }
        }
        catch (Exception e) {
            new StringBuffer("sponsor_challenger:").append(e.getMessage()).toString();
            e.printStackTrace();
            return null;
        }
    }

    public static boolean deleteChallenger(String challengerId) {
        try {
            byte[] start;
            String xml;
            start = fetch(new StringBuffer("/op/games/").append(appId).append("/challenger/delete_challenger").toString(), new StringBuffer("challengerId=").append(challengerId).toString());
            xml = new String(start, "UTF-8");
            System.out.println(new StringBuffer("deleteChallenger ").append(xml).toString());
            showMessage(xml);
            if (extractStatus(xml).equals("0")) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            new StringBuffer("deleteChallenger:").append(e.getMessage()).toString();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Four slots, in order: victoryNum, failureNum, ratio, honorPoints. A tag missing from the
     * reply leaves its slot null.
     */
    public static String[] getUserChallenger() {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/challenger/user_challenger").toString(), null);
            System.out.println(new StringBuffer("getUserChallenger:").append(new String(data, "UTF-8")).toString());
            return parseUserChallenger(new ByteArrayInputStream(data));

        }
        catch (Exception e) {
            new StringBuffer("getUserChallenger:").append(e.getMessage()).toString();
            e.printStackTrace();
            // On any failure the caller still gets four slots, all null, so it can index them
            // without checking the length.
            return new String[4];
        }

    }

    /**
     * Like every list getter here, it returns an empty Vector on any failure, and on success
     * leaves the reply's paging in pageCount and currentPage.
     */
    public static Vector getFriendsScores(int pageNo, int pageSize) {
        try {
            byte[] response;
            String infoXml;
            response = fetch(new StringBuffer("/op/games/").append(appId).append("/leaderboards/friends_scores").toString(), new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            infoXml = new String(response, "UTF-8");
            System.out.println(new StringBuffer("friends_scores").append(infoXml).toString());

            return parseList(new ByteArrayInputStream(response));

        }
        catch (Exception e) {
            new StringBuffer("friends_scores:").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Overall high scores with data_span=0. getHighScoresFor calls the same path and adds
     * leaderboard_id and leaderboard_type.
     */
    public static Vector getHighScores(int pageNo, int pageSize) {
        try {
            byte[] response = fetch(new StringBuffer("/op/games/").append(appId).append("/leaderboards/high_scores").toString(), new StringBuffer("data_span=0").append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            System.out.println(new StringBuffer("highScoresTop10").append(new String(response, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(response));

        }
        catch (Exception e) {
            new StringBuffer("highScoresTop10:").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    public static Vector getHighScoresFor(String leaderboardId, String leaderboardType, int pageNo, int pageSize) {
        try {
            byte[] response = fetch(new StringBuffer("/op/games/").append(appId).append("/leaderboards/high_scores").toString(), new StringBuffer("data_span=0").append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).append("&leaderboard_id=").append(leaderboardId).append("&leaderboard_type=").append(leaderboardType).toString());
            System.out.println(new StringBuffer("highScoresTop10").append(new String(response, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(response));

        }
        catch (Exception e) {
            new StringBuffer("highScoresTop10:").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Takes the text of the first message element by index arithmetic and shows it as a toast.
     * Without the tag, start is -1 + 9 = 8 and end is -1, so substring throws
     * StringIndexOutOfBoundsException to the caller.
     */
    private static void showMessage(String xml) {
        String startTag = "<message>";
        int start = xml.indexOf(startTag) + startTag.length();
        int end = xml.indexOf("</message>");
        String message = xml.substring(start, end);
        System.out.println(new StringBuffer("+++message:").append(message).toString());
        showToast(message);
    }

    /**
     * The same search as showMessage, without the toast; it throws in the same way when the tag is
     * missing.
     */
    private static String extractMessage( String xml) {
        String startTag = "<message>";
        int startIndex = xml.indexOf(startTag);
        int start = startIndex + startTag.length();
        int end = xml.indexOf("</message>");
        String message = xml.substring(start, end);
        return message;
    }
    /**
     * Finds the first status element by plain string search, without XML parsing. For
     * "<r><status>0</status></r>" the start tag sits at 3, the text begins at 3 + 8 = 11 and the
     * end tag is at 12, which gives "0". With no status tag, end is -1 and substring throws, so
     * every caller calls this inside a try.
     */
    private static String extractStatus( String xml) {
        String startTag = "<status>";
        int startIndex = xml.indexOf(startTag);
        int start = startIndex + startTag.length();
        int end = xml.indexOf("</status>");
        String message = xml.substring(start, end);
        return message;
    }

    /**
     * Name and tel are each trimmed, escaped and appended only when they are neither null nor
     * empty. With both absent, only the paging is sent.
     */
    public static Vector findPlayers(String name, String tel, int pageNo, int pageSize) {
        try {
            String param = new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString();
            if (name != null && !"".equals(name)) {
                param = new StringBuffer(param).append("&name=").append(escapeValue(name.trim())).toString();
            }
            if (tel != null && !"".equals(tel)) {
                param = new StringBuffer(param).append("&tel=").append(escapeValue(tel.trim())).toString();
            }
            System.out.println(new StringBuffer("....................").append(param).toString());

            byte[] response = fetch("/op/friend_requests/friend_query", param);
            System.out.println(new StringBuffer("findPlayers").append(new String(response, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(response));

        }
        catch (Exception e) {
            new StringBuffer("findPlayers").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    public static Vector getFriendList(int pageNo, int pageSize) {
        try {
            byte[] response = fetch("/op/friend_requests/friend_list", new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());

            System.out.println(new StringBuffer("getFriendList").append(new String(response, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(response));

        }
        catch (Exception e) {
            new StringBuffer("getFriendList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    public static Vector getFriendApplyList(int pageNo, int pageSize) {
        try {
            byte[] response = fetch("/op/friend_requests/friend_applyList", new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());

            System.out.println(new StringBuffer("getFriendApplyList").append(new String(response, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(response));

        }
        catch (Exception e) {
            new StringBuffer("getFriendApplyList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Unlike the other getters, failures here reach the caller: the catch rethrows, and an unknown
     * root tag throws a plain Exception.
     */
    public static void loadLeaderboardTypes() throws Exception {
        try {
            byte[] response = fetch(new StringBuffer("/op/games/").append(appId).append("/leaderboards/game_type_leaderboard_list").toString(), null);
            System.out.println(new StringBuffer("getLeadBoardTypeList").append(new String(response, "UTF-8")).toString());

            XmlReader initReader =new XmlReader (
                    new InputStreamReader(new ByteArrayInputStream(response), "UTF-8")
            );
            // Moves two events forward and checks the event it lands on. Only a start tag (2)
            // there is handled; for any other event the method returns with nothing changed.
            initReader.next();
            initReader.next();
            new StringBuffer("++++++++").append(initReader.tagName()).toString();
            switch (initReader.eventType()){
                case 2:
                    if(initReader.tagName().equals("gameLeaderboardListResponse")){
                        isGameLeaderboard = true;
                        // The list is parsed from a new stream over the same bytes, because
                        // initReader has already used up the start of the document.
                        RankingScreen.allRanks=parseList(new ByteArrayInputStream(response));

                    }else if(initReader.tagName().equals("leaderboardResponse")){
                        isGameLeaderboard = false;
                        loading = false;
                        // Paging is copied after parseList, which is what sets pageCount and
                        // currentPage. Scroll X takes the page count, and both the page and scroll
                        // Y take the current page.
                        RankScreen.overallRanks = parseList(new ByteArrayInputStream(response));
                        RankScreen.overallScrollX = pageCount;
                        RankScreen.overallPage=RankScreen.overallScrollY = currentPage;
                        // Sets pendingValue to 12, the same code handleEvent handles with an
                        // ActionHandler.
                        instance.pendingValue = 12;
                    }else {
                        // Any other root tag is treated as a failure and rethrown to the caller.
                        throw new Exception();
                    }
            }
        }
        catch (Exception err) {
            throw err;
        }
    }

    public static Vector getGameLevels() {
        try {
            byte[] arBytes = fetch(new StringBuffer("/op/games/").append(appId).append("/leaderboards/game_levels").toString(), null);
            System.out.println(new StringBuffer("getGameLevels").append(new String(arBytes, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(arBytes));
        }
        catch (Exception e) {
            new StringBuffer("getGameLevels").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Lists activity records; parseList turns each movement element into a FriendEntry.
     */
    public static Vector getMovementList(int pageNo, int pageSize) {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/game_movement").toString(), new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            System.out.println(new StringBuffer("getMovementList").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getMovementList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    public static Vector getFriendMovementList(int pageNo, int pageSize) {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/friend_movement").toString(), new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            System.out.println(new StringBuffer("getFriendMovementList").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getMovementList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Fetches another player's activity by uid, with paging.
     */
    public static Vector getUserMovementList(String uid, int pageNo, int pageSize) {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/user_movement").toString(), new StringBuffer("uid=").append(uid).append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            System.out.println(new StringBuffer("getUserMovementList").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getUserMovementList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    public static Vector getUserGameList(String uid, int pageNo, int pageSize) {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/user_game_list").toString(), new StringBuffer("uid=").append(uid).append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            System.out.println(new StringBuffer("getUserGameList").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getUserMovementList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    public static Vector getAchievementList() {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/achievements").toString(), null);
            System.out.println(new StringBuffer("getAchievementList").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getAchievementList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * friendFlag is passed through unchanged as friend_flag.
     */
    public static Vector getAchievementRankList(String friendFlag, int pageNo, int pageSize) {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/achievement/achievement_leaderboard").toString(), new StringBuffer("friend_flag=").append(friendFlag).append("&pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            System.out.println(new StringBuffer("getAchievementRankList").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getAchievementRankList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Goes through parseMessages, which recognises message items and the paging on the messages
     * container.
     */
    public static Vector getMessageList(int pageNo, int pageSize) {
        try {
            byte[] data = fetch("/op/message/receive_messages", new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            System.out.println(new StringBuffer("getMessageList").append(new String(data, "UTF-8")).toString());
            return parseMessages(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getMessageList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * With all set, the request carries paging and all_flag=1. Without it, the bare path is
     * requested with no query.
     */
    public static Vector getSysMessageList(int pageNo, int pageSize, boolean all) {
        try {
            byte[] data;
            if (all) {
                data = fetch("/op/message/user_sys_msgList", new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).append("&all_flag=1").toString());
            } else {
                data = fetch("/op/message/user_sys_msgList", null);
            }
            System.out.println(new StringBuffer("getSysMessageList").append(new String(data, "UTF-8")).toString());
            return parseMessages(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getSysMessageList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Shows the server's message and returns true only when the status is "0". A reply without a
     * message tag throws in showMessage and gives false.
     */
    public static boolean deleteMessage(String msgId) {
        try {
            byte[] start = fetch("/op/message/delete_message", new StringBuffer("msgid=").append(msgId).toString());
            String xml2 = new String(start, "UTF-8");
            System.out.println(new StringBuffer("deleteMessage ").append(xml2).toString());
            showMessage(xml2);
            return extractStatus( xml2).equals("0");
        }
        catch (Exception e) {
            new StringBuffer("deleteMessage").append(e.getMessage()).toString();
            e.printStackTrace();
            return false;
        }
    }


    /**
     * The path runs under gameStore, and the game and gameInfo items become GameInfo entries.
     */
    public static Vector getMoreGame(int pageNo, int pageSize) {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/gameStore/recommended_game_list").toString(), new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            System.out.println(new StringBuffer("getMoreGame").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getMoreGame").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    public static Vector getChallengerArenaList(int pageNo, int pageSize) {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/challenger/my_challenge_list").toString(), new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            System.out.println(new StringBuffer("getChallengerArenaList").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getChallengerArenaList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }


    public static Vector getChallengerResultList(int pageNo, int pageSize) {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/challenger/my_challenge_exp").toString(), new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).toString());
            System.out.println(new StringBuffer("getChallengerResultList").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getChallengerResultList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * Adds challenger_id after the paging; the challengeUser items become UserProfile entries.
     */
    public static Vector getChallengerSituationList(int pageNo, int pageSize, String challengerId) {
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/challenger/challenge_situation").toString(), new StringBuffer("pageNo=").append(pageNo).append("&pageSize=").append(pageSize).append("&challenger_id=").append(challengerId).toString());
            System.out.println(new StringBuffer("getChallengerSituationList").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getChallengerResultList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * This path carries no appId, unlike the game-specific calls.
     */
    public static Vector getSettingList() {
        try {
            byte[] data = fetch(new StringBuffer("/op/user/user_cfgDetails_list").toString(), null);
            System.out.println(new StringBuffer("getSettingList").append(new String(data, "UTF-8")).toString());
            return parseList(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getSettingList").append(e.getMessage()).toString();
            e.printStackTrace();
            return new Vector();
        }
    }

    /**
     * All eight switches are set to true first, so a failed fetch, or a module the reply leaves
     * out, counts as enabled. parseModules then overwrites the slots the reply names. If a reply
     * names all seven modules as "false", only the slot the scan skips stays true, and the toast
     * appears.
     */
    public static void loadModulesEnabled() {
        moduleEnabled = new boolean[8];
        for (int moduleIndex = 0; moduleIndex < moduleEnabled.length; moduleIndex++) {
            moduleEnabled[moduleIndex] = true;
        }

        System.out.println("getModulesEnabled");
        try {
            byte[] data = fetch(new StringBuffer("/op/games/").append(appId).append("/product_module_list").toString(), null);
            System.out.println(new StringBuffer("getModulesEnabled").append(new String(data, "UTF-8")).toString());
            parseModules(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            new StringBuffer("getMoreGame").append(e.getMessage()).toString();
            e.printStackTrace();
        }
        // Stays true only if every switch other than slot 4 is off.
        boolean allDisabled =true;
        for (int moduleIndex = 0; moduleIndex < moduleEnabled.length; moduleIndex++) {
            // no module of the reply sets slot 4
            if (moduleEnabled[moduleIndex] && moduleIndex != 4) {
                allDisabled = false;
                break;
            }
        }
        if (allDisabled) {
            showToast("弱联网功能未开启");
        }
    }

    // Parser events: 1 = end of document, 2 = start tag, 3 = end tag.
    private static void parseModules(InputStream is) throws IOException {
        // Each recognised start tag is assumed to be followed at once by its text: next() moves
        // onto the text and the trimmed text is compared. Only exactly "true" enables a module, so
        // "TRUE" or an empty element disables it.
        XmlReader kxml = new XmlReader(new InputStreamReader(is,"UTF-8"));
        // Loops until event 1; tags not in the list, and their text, fall through to the break and
        // are skipped.
        while (kxml.next() != 1) {
            switch (kxml.eventType()) {
                case 2:
                    if (kxml.tagName().equals("leaderboard")) {
                        kxml.next();
                        moduleEnabled[0] = "true".equals(kxml.text().trim());
                    }
                    else if (kxml.tagName().equals("achievement")) {
                        kxml.next();
                        moduleEnabled[1] = "true".equals(kxml.text().trim());
                    }
                    else if (kxml.tagName().equals("challenger")) {
                        kxml.next();
                        moduleEnabled[2] = "true".equals(kxml.text().trim());
                    }
                    else if (kxml.tagName().equals("friend")) {
                        kxml.next();
                        moduleEnabled[3] = "true".equals(kxml.text().trim());
                    }
                    else if (kxml.tagName().equals("message")) {
                        kxml.next();
                        moduleEnabled[5] = "true".equals(kxml.text().trim());
                    }
                    else if (kxml.tagName().equals("stroll")) {
                        kxml.next();
                        moduleEnabled[6] = "true".equals(kxml.text().trim());
                    }
                    else if (kxml.tagName().equals("userAccount")) {
                        kxml.next();
                        moduleEnabled[7] = "true".equals(kxml.text().trim());
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Parses message lists. Per-message parse errors skip only that message. A non-numeric or
     * missing paging attribute is not caught here and reaches the caller, whose catch returns an
     * empty list.
     */
    private static Vector parseMessages(InputStream input) throws IOException {
    	// Reset before reading, so a reply without paging attributes does not leave the previous
    	// list's page count behind.
    	pageCount = 1;
	    currentPage = 1;
	    XmlReader reader =new XmlReader(new InputStreamReader(input,"UTF-8"));
	    Vector messages = new Vector();
	    while (reader.next() != 1) {
	        switch (reader.eventType()) {
	            case 2:
	                if (reader.tagName().equals("message")) {
	                    try {
	                        messages.addElement(parseMessage(reader));
	                    }
	                    catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	                else if (reader.tagName().equals("messages")) {
	                    // Paging is read only when the container tag has at least two attributes;
	                    // both named attributes must then be present and numeric.
	                    if (reader.attrCount() >= 2) {
	                        pageCount = Integer.parseInt(reader.attr("pagecount"));
	                        currentPage = Integer.parseInt(reader.attr("currentPage"));
	                    }
	                }
	                else if (reader.tagName().equals("sysMsgList ")) {
	                    try {
	                        messages.addElement(parseMessage(reader));
	                    }
                        catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	                break;
	            // End tags fall through to default and have no effect.
	            case 3:
	                if (reader.tagName().equals("messages")) {
	                }
	            default:
	                break;
	        }

	    }
	    return messages;
    }
    /**
     * Central parser for list replies. Each item start tag hands the reader to a sub-parser, which
     * uses up events until that item's end tag, so the loop continues after the item. Entries of
     * several types can end up in one Vector.
     */
    private static Vector parseList(InputStream input) throws IOException {
        pageCount = 1;
        currentPage = 1;
        XmlReader xmlReader =new XmlReader(new InputStreamReader(input,"UTF-8"));
        Vector entries = new Vector();
        while (xmlReader.next() != 1) {
            switch (xmlReader.eventType()) {
                case 2:
                    // A status other than "0" ends parsing at once and returns the entries
                    // collected before it. The text is compared without trimming, so whitespace
                    // around the 0 counts as failure.
                    if (xmlReader.tagName().equals("status")) {
                        try {
                            xmlReader.next();
                            if (!"0".equals(xmlReader.text()))
                                return entries;
                        }
                        catch (Exception e) {
                            new StringBuffer("parseComment: ").append(e.getMessage()).toString();
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("user") ||xmlReader.tagName().equals("highScore")) {
                        try {
                            // user and highScore items both become UserProfile. A non-numeric rank
                            // or score throws, and only that item is dropped.
                            entries.addElement(parseUserProfile(xmlReader));
                        }
                        catch (Exception e) {
                            new StringBuffer("parseHighScore: ").append(e.getMessage()).toString();
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("movement")) {
                        try {
                            entries.addElement(parseMovement(xmlReader));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("userGame")||xmlReader.tagName().equals("game")) {
                        try {
                            // userGame, game and gameInfo items all go to parseGameInfo, which
                            // stops only at a gameInfo or userGame end tag.
                            entries.addElement(parseGameInfo(xmlReader));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("levels")) {
                        try {
                            entries.addElement(parseLevel(xmlReader));
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("achievement")) {
                        try {
                            entries.addElement(parseAchievement(xmlReader));
                        }
                        catch (Exception e) {
                            new StringBuffer("parseAchievement: ").append(e.getMessage()).toString();
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("gameInfo")) {
                        try {
                            entries.addElement(parseGameInfo(xmlReader));
                        }
                        catch (Exception e) {
                            new StringBuffer("parseGameNesting: ").append(e.getMessage()).toString();
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("users") || xmlReader.tagName().equals("highScores") || xmlReader.tagName().equals("applyList") || xmlReader.tagName().equals("comments") || xmlReader.tagName().equals("challengers") || xmlReader.tagName().equals("movements") || xmlReader.tagName().equals("gameList")) {
                        // Container tags carry only paging; their children are handled as they
                        // arrive. The two attributes must parse as integers, or the
                        // NumberFormatException leaves this method.
                        if (xmlReader.attrCount() >= 2) {
                            pageCount =Integer.parseInt( xmlReader.attr("pagecount"));
                            currentPage =Integer.parseInt(xmlReader.attr("currentPage"));
                        }
                    }
                    else if (xmlReader.tagName().equals("leaderboard")) {
                        try {
                            // parseLeaderboard reads this tag's attributes before moving on, so it
                            // has to be called while the reader still sits on the start tag.
                            entries.addElement(parseLeaderboard(xmlReader));
                        }
                        catch (Exception e) {
                            new StringBuffer("parseLeaderBoardType: ").append(e.getMessage()).toString();
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("message")) {
                        try {
                            System.out.println("this is praseXMl");
                            entries.addElement(parseMessage(xmlReader));
                        }
                        catch (Exception e) {
                            new StringBuffer("parseMessageType: ").append(e.getMessage()).toString();
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("challenger")) {
                        try {

                            System.out.println("this is praseXMl");
                            entries.addElement(parseChallenger(xmlReader));
                        }
                        catch (Exception e) {
                            new StringBuffer("parseChallengerInfo: ").append(e.getMessage()).toString();
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("challengeUser")) {
                        try {

                            System.out.println("this is praseXMl");
                            entries.addElement(parseChallengeUser(xmlReader));
                        }
                        catch (Exception e) {
                            new StringBuffer("parseChallengerSituation: ").append(e.getMessage()).toString();
                            e.printStackTrace();
                        }
                    }
                    else if (xmlReader.tagName().equals("cfgDetails")) {
                        try {
                            System.out.println("cfgDetails");
                            entries.addElement(parseConfig(xmlReader));
                        }
                        catch (Exception e) {
                            new StringBuffer("parseChallengerInfo: ").append(e.getMessage()).toString();
                            e.printStackTrace();
                        }
                    }
                    break;
                // End tags fall through to default and change nothing.
                case 3:
                    if (xmlReader.tagName().equals("users")) {
                    } else if (xmlReader.tagName().equals("highScores")) {
                    }

                default:
                    break;
            }

        }

        return entries;


    }

    /**
     * Every reply is decoded as UTF-8.
     */
    private static XmlReader createReader(InputStream input) throws IOException {
        return new XmlReader(new InputStreamReader(input, "UTF-8"));
    }

    /**
     * Returns at the userChallengerResponse end tag, or at the end of the document with whatever
     * slots were found.
     */
    private static String[] parseUserChallenger(InputStream input) throws IOException {
        String[] stats = new String[4];
        XmlReader xml = createReader(input);
        while (xml.next() != 1) {
            switch (xml.eventType()) {
            case 2:
                if (xml.tagName().equals("victoryNum")) {
                    xml.next();
                    stats[0] = xml.text();
                } else if (xml.tagName().equals("failureNum")) {
                    xml.next();
                    stats[1] = xml.text();
                } else if (xml.tagName().equals("ratio")) {
                    xml.next();
                    stats[2] = xml.text();
                } else if (xml.tagName().equals("honorPoints")) {
                    xml.next();
                    stats[3] = xml.text();
                }
                break;
            case 3:
                if (xml.tagName().equals("userChallengerResponse")) {
                    return stats;
                }
            default:
                break;
            }
        }
        return stats;
    }
    /**
     * Keeps configId, configName and configValue, and reads past description. It returns at the
     * cfgDetails end tag.
     */
    private static ConfigDetail parseConfig(XmlReader p) throws IOException {

        ConfigDetail configDetail = new ConfigDetail();
        while (p.next() != 1) {
            switch (p.eventType()) {
                case 2:
                    if (p.tagName().equals("configId")) {
                        p.next();
                        configDetail.configId = p.text();

                    }
                    else if (p.tagName().equals("configName")) {
                        p.next();
                        configDetail.configName = p.text();
                    }
                    else if (p.tagName().equals("description")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("configValue")) {
                        p.next();
                        configDetail.configValue = p.text();
                    }
                    break;
                case 3:
                    if (p.tagName().equals("cfgDetails")) {
                        return configDetail;
                    }
                default:
                    break;
            }
        }
        return configDetail;
    }
    /**
     * Only the message text is kept, stored in the entry's name field. uid, name and
     * profilePictureUrl are read past without being stored.
     */
    private static FriendEntry parseMovement(XmlReader r) throws IOException {
            FriendEntry movement = new FriendEntry();
            while (r.next() != 1) {
                switch (r.eventType()) {
                    case 2:
                        if (r.tagName().equals("uid")) {
                            r.next();
                            r.text();
                        }
                        else if (r.tagName().equals("name")) {
                            r.next();
                            r.text();
                        }
                        else if (r.tagName().equals("profilePictureUrl")) {
                            r.next();
                            r.text();
                        }
                        else if (r.tagName().equals("message")) {
                            r.next();
                            movement.name =r.text();
                        }
                        break;
                    case 3:
                        if (r.tagName().equals("movement")) {
                            return movement;

                        }
                    default:
                        break;
                }
            }
            return movement;
    }

    /**
     * Builds an AchievementEntry and returns at the achievement end tag. iconUrl is read past and
     * description goes into subtitle.
     */
    private static AchievementEntry parseAchievement(XmlReader xml) throws IOException {
        AchievementEntry achievement = new AchievementEntry();
        while (xml.next() != 1) {
            switch (xml.eventType()) {
                case 2:
                    if (xml.tagName().equals("iconUrl")) {
                        xml.next();
                        xml.text();
                    }
                    else if (xml.tagName().equals("title")) {
                        xml.next();
                        achievement.title = xml.text();
                    }
                    else if (xml.tagName().equals("description")) {
                        xml.next();
                        achievement.subtitle = xml.text();
                    }
                    else if (xml.tagName().equals("feint")) {
                        xml.next();
                        // A non-numeric feint throws NumberFormatException; parseList catches it,
                        // so that achievement is left out of the list.
                        achievement.score = Integer.parseInt(xml.text());
                    }
                    else if (xml.tagName().equals("isUnlocked")) {
                        xml.next();
                        // Exactly "true" marks the achievement as achieved; any other text leaves
                        // it false.
                        achievement.achieved = "true".equals(xml.text());
                    }
                    else if (xml.tagName().equals("unlockDate")) {
                        xml.next();
                        achievement.unlockDate = xml.text();
                    }
                    break;
                case 3:
                    if (xml.tagName().equals("achievement")) {
                    	
                        return achievement;
                    }
                default:
                    break;
            }
        }
        return achievement;
    }


    /**
     * Keeps challengerId as id, content as title, challengerUid, challengerType and leaderboardId;
     * the other fields are only read past. It returns at the first challenger end tag.
     */
    private static ChallengeInfo parseChallenger(XmlReader xml) throws IOException {
        ChallengeInfo challenger = new ChallengeInfo();
        while (xml.next() != 1) {

            switch (xml.eventType()) {
                case 2:
                    if (xml.tagName().equals("challengerId")) {
                        xml.next();
                        challenger.id = xml.text();
                    }
                    else if (xml.tagName().equals("content")) {
                        xml.next();
                        challenger.title = xml.text();
                    }
                    else if (xml.tagName().equals("challengerUid")) {
                        xml.next();
                        challenger.challengerUid = xml.text();
                    }
                    else if (xml.tagName().equals("ratio")) {
                        xml.next();
                        xml.text();
                    }
                    else if (xml.tagName().equals("honorPoints")) {
                        xml.next();
                        xml.text();
                    }
                    else if (xml.tagName().equals("challengerType")) {
                        xml.next();
                        // challengerType must be numeric; otherwise the whole challenger parse
                        // throws.
                        challenger.challengerType = Integer.parseInt(xml.text());
                    }
                    else if (xml.tagName().equals("participantNum")) {
                        xml.next();
                        xml.text();
                    }
                    else if (xml.tagName().equals("score")) {
                        xml.next();
                        xml.text();
                    }
                    else if (xml.tagName().equals("availableTime")) {
                        xml.next();
                        xml.text();
                    }
                    else if (xml.tagName().equals("startTime")) {
                        xml.next();
                        xml.text();
                    }
                    else if (xml.tagName().equals("experimentNum")) {
                        xml.next();
                        xml.text();
                    }
                    else if (xml.tagName().equals("leaderboardId")) {
                        xml.next();
                        challenger.leaderboardId =xml.text();
                    }
                    break;
                case 3:
                    if (xml.tagName().equals("challenger")) {
                        return challenger;
                    }
                default:
                    break;
            }
        }
        return challenger;
    }

    /**
     * Used for challengeUser items. score and rank come from challengeScore and challengeRank as
     * ints, so non-numeric text drops the entry in parseList.
     */
    private static UserProfile parseChallengeUser(XmlReader xml) throws IOException {
        UserProfile user = new UserProfile();
        while (xml.next() != 1) {
            switch (xml.eventType()) {
                case 2:
                    if (xml.tagName().equals("name")) {
                        xml.next();
                        user.name = xml.text();
                    }
                    else if (xml.tagName().equals("uid")) {
                        xml.next();
                        user.userId =xml.text();
                    }
                    else if (xml.tagName().equals("challengeScore")) {
                        xml.next();
                        user.score =Integer.parseInt( xml.text());
                    }
                    else if (xml.tagName().equals("challengeRank")) {
                        xml.next();
                        user.rank = Integer.parseInt(xml.text());
                    }
                    break;
                case 3:
                    if (xml.tagName().equals("challengeUser")) {
                        return user;
                    }
                default:
                    break;
            }
        }
        return user;
    }


    /**
     * Reads until the first message end tag. msgTitle, type, createDate, subject and a nested
     * message start tag are read past without being stored.
     */
    private static MessageInfo parseMessage(XmlReader p) throws IOException {
        MessageInfo info = new MessageInfo();
        while (p.next() != 1) {
            switch (p.eventType()) {
                case 2:
                    if (p.tagName().equals("msgid")) {
                        p.next();
                        info.id = p.text();
                    }
                    else if (p.tagName().equals("msgfromid")) {
                        p.next();
                        info.fromId = p.text();
                    }
                    else if (p.tagName().equals("msgfrom")) {
                        p.next();
                        info.sender = p.text();
                    }
                    else if (p.tagName().equals("content")) {
                        p.next();
                        info.content = p.text();
                    }

                    else if (p.tagName().equals("dateline")) {
                        p.next();
                        info.time = p.text();
                    }
                    else if (p.tagName().equals("status")) {
                        p.next();
                        // status becomes an int; non-numeric text throws, and parseMessages or
                        // parseList skips that message.
                        info.status = Integer.parseInt(p.text());
                    }

                    else if (p.tagName().equals("msgTitle")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("message")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("type")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("createDate")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("subject")) {
                        p.next();
                        p.text();
                    }
                    break;
                case 3:
                    if (p.tagName().equals("message")) {
                        return info;
                    }
                default:
                    break;
            }
        }
        return info;
    }

    /**
     * Used both for list items and, in autoRegister, for a whole reply. name and nickName both go
     * to name, gamerScore and score to score, and gameFeint and feint to gameFeint.
     */
    private static UserProfile parseUserProfile(XmlReader p) throws IOException {
        UserProfile userProfile = new UserProfile();
        while (p.next() != 1) {
            switch (p.eventType()) {
                case 2:
                    if (p.tagName().equals("uid")) {
                        p.next();
                        userProfile.userId = p.text();
                    }
                    else if (p.tagName().equals("ub")) {
                        p.next();
                        userProfile.sessionKey =p.text();
                    }
                    else if (p.tagName().equals("gameFeint")) {
                        p.next();
                        userProfile.gameFeint = p.text();
                    }
                    else if (p.tagName().equals("rank")) {
                        p.next();
                        // rank is parsed as an int, so non-numeric text throws out of this parser.
                        userProfile.rank = Integer.parseInt( p.text());
                    }
                    else if (p.tagName().equals("name")||p.tagName().equals("nickName")) {
                        p.next();
                        userProfile.name = p.text();
                    }
                    else if (p.tagName().equals("gamerScore") || p.tagName().equals("score")) {
                        p.next();
                        userProfile.score = Integer.parseInt(p.text());
                    }
                    else if (p.tagName().equals("profilePictureUrl")) {
                        p.next();
                        userProfile.avatarUrl =p.text();
                    }
                    else if (p.tagName().equals("province")) {
                        p.next();
                        userProfile.province =p.text();
                    }
                    else if (p.tagName().equals("city")) {
                        p.next();
                        userProfile.city =p.text();
                    }
                    else if (p.tagName().equals("mood")) {
                        p.next();
                        userProfile.signature =p.text();
                    }
                    else if (p.tagName().equals("feint")) {
                        p.next();
                        userProfile.gameFeint = p.text();
                    }
                    else if (p.tagName().equals("completeDate")) {
                        p.next();
                        userProfile.time =p.text();
                    }
                    else if (p.tagName().equals("achievementNum")) {
                        p.next();
                        userProfile.achieveCount =p.text();
                    }
                    break;

                case 3:
                    if (p.tagName().equals("user") || p.tagName().equals("highScore")) {
                        return userProfile;
                    }
                default:
                    break;
            }
        }
        return userProfile;
    }

    /**
     * Keeps productName, productId as gameId, gameImgUrl as imageUrl, userNum and gameDetailsUrl
     * as detailsUrl; the other tags are only read past.
     */
    private static GameInfo parseGameInfo(XmlReader p) throws IOException {
        GameInfo gameInfo = new GameInfo();
        while (p.next() != 1) {
            switch (p.eventType()) {
                case 2:
                    if (p.tagName().equals("productName")) {
                        p.next();
                        gameInfo.productName = p.text();
                    }
                    else if (p.tagName().equals("productId")) {
                        p.next();
                        gameInfo.gameId = p.text();
                    }
                    else if (p.tagName().equals("lastDate")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("typeName")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("gameImgUrl")) {
                        p.next();
                        gameInfo.imageUrl = p.text();
                    }
                    else if (p.tagName().equals("userNum")) {
                        p.next();
                        gameInfo.userNum = p.text();
                    }
                    else if (p.tagName().equals("sharingNum")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("achievementNum")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("gameFeint")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("highestScore")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("rank")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("gameDetailsUrl")) {
                        p.next();
                        gameInfo.detailsUrl =p.text();
                    }

                    break;
                case 3:
                    if (p.tagName().equals("gameInfo")||p.tagName().equals("userGame")) {
                        return gameInfo;
                    }
                default:
                    break;
            }
        }
        return gameInfo;
    }
    /**
     * Stores the leaderboardId and parent attributes in appId and parentId, then title in appName
     * and type in appChannel.
     */
    private static AppInfo parseLeaderboard(XmlReader p) throws IOException {
        AppInfo leaderBoard = new AppInfo();
        // Attributes are read first, while the reader is still on the leaderboard start tag.
        leaderBoard.appId = p.attr("leaderboardId");
        leaderBoard.parentId = p.attr("parent");
        System.out.println("this is parseLeaderBoardFromXml");
        System.out.println(leaderBoard.appId);
        while (p.next() != 1) {
            switch (p.eventType()) {
                case 2:
                    if (p.tagName().equals("title")) {
                        p.next();
                        leaderBoard.appName = p.text();
                    }
                    else if (p.tagName().equals("type")) {
                        p.next();
                        leaderBoard.appChannel = p.text();
                    }
                    else if (p.tagName().equals("description")) {
                        p.next();
                        p.text();

                    }
                    else if (p.tagName().equals("startTime")) {
                        p.next();
                        p.text();
                    }
                    else if (p.tagName().equals("endTime")) {
                        p.next();
                        p.text();
                    }
                    break;
                case 3:
                    if (p.tagName().equals("leaderboard")) {
                        return leaderBoard;
                    }
                default:
                    break;
            }
        }
        return leaderBoard;
    }
    /**
     * For levels items: title goes into appName and the leaderboardId text into appChannel.
     */
    private static AppInfo parseLevel(XmlReader p) throws IOException {
        AppInfo level = new AppInfo();
        while (p.next() != 1) {
            switch (p.eventType()) {
                case 2:
                    if (p.tagName().equals("title")) {
                        p.next();
                        level.appName = p.text();
                    }
                    else if (p.tagName().equals("leaderboardId")) {
                        p.next();
                        level.appChannel = p.text();
                    }
                    break;
                case 3:
                    if (p.tagName().equals("levels")) {
                        return level;
                    }
                default:
                    break;
            }
        }
        return level;
    }


    // The game-center address (host:port); the system property gamecenter.server overrides it.
    private static String server() {
        String address = System.getProperty("gamecenter.server");
        return address != null ? address : "10.0.0.172:80";
    }

    /**
     * Retries once, after one second, when the first request returns null. The pause also gets
     * past request()'s repeat check. If getFriendList(1, 10) runs twice within a second, the
     * second request returns null at once; after the sleep, the same path and query are more than
     * 1000 ms past the last send, so the retry goes out.
     */
    private static byte[] fetch(String path, String query) {
        byte[] data = request(path, query);
        if (data == null)
        {
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException r) {
                r.printStackTrace();
            }
            data = request(path, query);
        }
        return data;
    }

    /**
     * Returns the raw reply body, or null on any failure: a dropped repeat, a content type without
     * application/octet-stream, a missing Content-Type header, an I/O error, or a body whose
     * status tag cannot be found. Exceptions are caught here and not passed on.
     */
    private static byte[] request(String url, String param) {

        InputStream input = null;
        HttpConnection httpConn = null;
        byte[] data = null;
        try {
            // an identical request repeated within minInterval is dropped
            if (System.currentTimeMillis() - lastRequestTime < minInterval) {
                // With a null query, the repeat check matches only when the previous query was
                // also null.
                if (param == null) {
                    if (lastData == null && url.equals(lastUrl)) {
                        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                        System.out.println(new StringBuffer("url:").append(url).toString());
                        System.out.println(new StringBuffer("url_last:").append(lastUrl).toString());
                        System.out.println(new StringBuffer("data:").append(param).toString());
                        System.out.println(new StringBuffer("data_last:").append(lastData).toString());
                        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                        return null;
                    }
                } else if (param.equals(lastData) && url.equals(lastUrl)) {
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                    System.out.println(new StringBuffer("url:").append(url).toString());
                    System.out.println(new StringBuffer("url_last:").append(lastUrl).toString());
                    System.out.println(new StringBuffer("data:").append(param).toString());
                    System.out.println(new StringBuffer("data_last:").append(lastData).toString());
                    System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                    return null;
                }
            }
            // Recorded before the connection opens, so a request that later fails still counts for
            // the repeat check.
            lastUrl = url;
            lastData = param;
            lastRequestTime = System.currentTimeMillis();
            String newUrl = new StringBuffer("http://gamecenter.example/cmgcenter").append(url).toString();
            if (param != null) {
                newUrl = new StringBuffer(String.valueOf(newUrl)).append("?").append(buildQuery(param)).toString();
            }
            // The path is appended to server() under a fixed prefix, plus "?" and buildQuery's
            // encoded form when a query exists.
            if (param == null)
            {
                System.out.println(new StringBuffer("http://").append(server()).append("/").append("cmgcenter").append(url).toString());
                httpConn = (HttpConnection) Connector.open(new StringBuffer("http://").append(server()).append("/").append("cmgcenter").append(url).toString());
            } else {
                httpConn = (HttpConnection) Connector.open(new StringBuffer("http://").append(server()).append("/").append("cmgcenter").append(url).append("?").append(buildQuery(param)).toString());
            }
            httpConn.setRequestProperty("X-Online-Host", "gamecenter.example");
            httpConn.setRequestMethod("GET");
            // The signature covers the unescaped, sorted parameters from signParams, not the
            // encoded query string.
            httpConn.setRequestProperty("X-OF-Signature", sign(url, signParams(param)));
            System.out.println(new StringBuffer(" sig  ").append(sign(url, param)).toString());
            httpConn.setRequestProperty("X-OF-Key", appKey);
            httpConn.setRequestProperty("Response-Type", "xml");

            if (callingLineId != null && !callingLineId.equals("")) {
                httpConn.setRequestProperty("x-up-calling-line-id", callingLineId);
            }
            // UB and UID come from the profile autoRegister parsed; before a sign-in neither
            // header is sent.
            if (userProfile != null && userProfile.sessionKey != null) {
                httpConn.setRequestProperty("UB", userProfile.sessionKey);
            }
            if (userProfile != null && userProfile.userId != null) {
                httpConn.setRequestProperty("UID", userProfile.userId);
            }
            httpConn.setRequestProperty("OS_TYPE", "2");

            input = httpConn.openInputStream();
            // Only a body marked application/octet-stream is read. Any other type falls through to
            // the null return, and a missing header throws into the catch.
            if (httpConn.getHeaderField("Content-Type").indexOf("application/octet-stream") != -1)
            {
                data = readAll(input);
                String result = new String(data, "UTF-8");
                // Status 1003 starts a new auto-registration, but this reply is still returned
                // rather than requested again. A body with no status tag makes extractStatus
                // throw, and the catch turns that into null.
                if ("1003".equals(extractStatus(result))) {
                    registerWithRetry();
                    return data;
                }
                return data;
            }
        } catch (Exception e) {
        } finally {
            // The stream and connection are closed, on every return path, whenever the connection
            // was opened.
            if (httpConn != null) {
                try {
                    if (input != null) {
                        input.close();
                    }
                    httpConn.close();
                } catch (IOException r) {
                    r.printStackTrace();
                }
            }
        }
        return null;

    }

    /**
     * Each name=value piece is encoded whole by UrlEncoder and the pieces are joined again with
     * "&". For "pageNo=1&pageSize=10" each piece gets a trailing "&" and the last one is removed.
     * Null or empty input gives "".
     */
    private static String buildQuery(String query) {
        if (query == null || "".equals(query)) {
            return "";
        } else {
            String result = "";
            String[] values = Gfx.split(query, "&");
            for (int index = 0; index < values.length; index++) {
                result = new StringBuffer(String.valueOf(result)).append(UrlEncoder.encode(values[index], "UTF-8")).append("&").toString();
            }
            return result.substring(0, result.length() - 1);
        }

    }

    // A player's text is one query value: its "%", "&" and "=" go as %25, %26 and %3D, which
    // UrlEncoder passes on and the server reads as the text; the signature takes the text again.
    private static String escapeValue(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            int at = "%&=".indexOf(text.charAt(i));
            // The character's index in "%&=" (0, 1 or 2), times 3, picks its code. "=" is index 2,
            // so substring(6, 9) gives "%3D"; "a&b" becomes "a%26b".
            sb.append(at == -1 ? String.valueOf(text.charAt(i)) : "%25%26%3D".substring(at * 3, at * 3 + 3));
        }
        return sb.toString();
    }

    /**
     * The reverse of escapeValue, applied by signParams to each value.
     */
    private static String unescapeValue(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            // "%" occurs in the table only at 0, 3 and 6, so a match of three characters starting
            // with "%" is always one of the codes, and at / 3 indexes "%&=". For "a%26b": at i =
            // 1, "%26" matches at 3, giving "&"; i then skips past the code and "b" follows, so
            // the result is "a&b". The match is case-sensitive, so "%3d" stays as it is.
            int at = value.charAt(i) == '%' && i + 3 <= value.length() ? "%25%26%3D".indexOf(value.substring(i, i + 3)) : -1;
            if (at != -1) {
                sb.append("%&=".charAt(at / 3));
                i += 2;
            } else {
                sb.append(value.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Builds the parameter part of the signed text: split on "&", split each pair on "=", unescape
     * the value, sort with EntryComparator and join again as name=value pairs with "&". The
     * signature therefore covers unescaped values in sorted order.
     */
    private static String signParams(String params) {
        String paramsLocal = params;
        if (paramsLocal == null || "".equals(paramsLocal)) {
            return "";
        } else {
            String[] values = Gfx.split(paramsLocal, "&");
            NameValuePair[] nvps = new NameValuePair[values.length];
            for (int i = 0; i < nvps.length; i++) {
                String value = values[i];
                String rawP[] = Gfx.split(value, "=");
                NameValuePair p = new NameValuePair();
                p.setName(rawP[0]);
                p.setValue(unescapeValue(rawP[1]));
                nvps[i] = p;
            }
            BossMonster.sort(nvps, new EntryComparator());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < nvps.length; i++) {

                sb.append(nvps[i].getName()).append("=").append(nvps[i].getValue())
                        .append("&");
            }
            paramsLocal = sb.toString();
            return paramsLocal.substring(0, paramsLocal.length() - 1);
        }
    }

    /**
     * Public entry for remote images. It returns null when the URL cannot be parsed or the
     * download or decoding fails.
     */
    public static Image loadImage(String u) {
        return fetchImage(u);
    }

    /**
     * Gfx.parseImageUrl gives two parts: u[0] goes into X-Online-Host and u[1] is the path
     * appended after server(). Image requests carry no signature or account headers and skip the
     * repeat check.
     */
    private static Image fetchImage(String s) {
        String[] u = Gfx.parseImageUrl(s);
        if (u == null) return null;
        Image img = null;
        HttpConnection connection = null;
        InputStream input = null;
        try {
            System.out.println(new StringBuffer("get img ").append(s).toString());
            System.out.println(new StringBuffer("http://").append(server()).append(u[1]).toString());
            System.out.println(u[0]);
            connection = (HttpConnection) Connector.open(new StringBuffer("http://").append(server()).append(u[1]).toString());
            connection.setRequestProperty("X-Online-Host", u[0]);
            connection.setRequestProperty("Accept", "*/*");
            byte[] raw = readAll(input = connection.openInputStream());
            // A reply that is not a decodable image throws and is caught, so null is returned.
            img = Image.createImage(raw, 0, raw.length);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    if (input != null) {
                        input.close();
                    }
                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return img;

    }

    /**
     * Copies the whole stream in 256-byte chunks until read returns -1.
     */
    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream bops = new ByteArrayOutputStream();
        int readLen;
        byte buf[] = new byte[256];
        while ((readLen = input.read(buf)) != -1) {
            bops.write(buf, 0, readLen);
        }
        return bops.toByteArray();
    }

    // Signature input: path + encode key + "GET" + parameters, keyed with the encode key.
    private static String sign(String path, String params) {

        StringBuffer sb = new StringBuffer();
        sb.append(path);
        sb.append("+");
        sb.append(encodeKey);
        // Both branches add "+GET+", so a null parameter string and an empty one sign the same
        // text; signParams already returns "" for null.
        if (params != null) {
            sb.append("+GET+");
            sb.append(params);
        } else {
            sb.append("+GET+");
        }
        // HMAC-SHA1 keyed with encodeKey plus "&", Base64-encoded for the X-OF-Signature header.
        return Base64.encode(XmlReader.hmacSha1(sb.toString(), new StringBuffer(String.valueOf(encodeKey)).append("&").toString()));

    }


    /**
     * Replaces the screen layer only; a toast in slot 1 stays in place.
     */
    public static void setCurrent(Component nextScreen) {
        components[0] = nextScreen;
    }

    /**
     * Maps action codes to layers: 0 shows homeScreen, 9 and 17 open SettingsPage with a preset
     * type and id, 16 opens message detail, 52 the add-friend form, and 99 and 100 a bottom bar or
     * a menu. Each other listed code creates an ActionHandler with the code as a byte. Codes not
     * listed do nothing.
     */
    public final void handleEvent(int actionDirect) {
        switch (actionDirect) {
            case 0:
                // Clears loading so update resumes. If homeScreen is still null, slot 0 becomes
                // empty, and draw and update skip it.
                loading = false;
                HomeScreen base = homeScreen;
                components[0] = base;
                break;

            case 1:
                new ActionHandler(this, (byte)1);
                break;

            case 2:
                new ActionHandler(this, (byte)2);
                break;

            case 3:
                new ActionHandler(this, (byte)3);
                break;

            case 5:

                new ActionHandler(this, (byte)5);
                break;

            case 6:

                new ActionHandler(this, (byte)6);
                break;

            case 7:

                new ActionHandler(this, (byte)7);
                break;

            case 8:
                new ActionHandler(this, (byte)8);
                break;

            case 9:
                // The statics are set before the page is built; case 17 uses type 6 and id 17.
                SettingsPage.settingType = 5;
                SettingsPage.settingId = 9;

                SettingsPage screens = new SettingsPage();
                components[0] = screens;
                break;

            case 11:
                new ActionHandler(this, (byte)11);
                break;

            case 12:
                new ActionHandler(this, (byte)12);
                break;

	        case 16:
	            MessageDetailScreen msgDetail = new MessageDetailScreen();
	            components[0] = msgDetail;
	            break;
	        case 17:
	            SettingsPage.settingId = 17;
                SettingsPage.settingType = 6;

	            SettingsPage screen = new SettingsPage();
	            components[0] = screen;
	            break;
        case 32:
            new ActionHandler(this, (byte)32);
            break;
        case 52:
            AddFriendForm form = new AddFriendForm();
            components[0] = form;
            break;
        case 53:
        	new ActionHandler(this, (byte)53);
            break;

            case 99:
                // Blocks the calling thread, polling every 100 ms, until GameCanvas.screenHeight
                // differs from initialHeight. If the height never changes, this never returns.
                do {
                    try {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                while (GameCanvas.initialHeight == GameCanvas.screenHeight);
                BaseScreen layout = new BaseScreen();
                layout.labels = (new String[] {
                    "", "返回游戏"
                });
                components[0] = layout;
                break;

            case 100:
                do {
                    try {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                while (GameCanvas.initialHeight == GameCanvas.screenHeight);
                // Label slots 0 and 1 are written in place, so MenuScreen must supply a labels
                // array of at least two.
                BaseScreen menu = new MenuScreen();
                menu.labels[0] = "下载";
                menu.labels[1] = "返回游戏";
                components[0] = menu;
                break;
            case 111:
                new ActionHandler(this, (byte)111);
                break;
            case 112:
                new ActionHandler(this, (byte)112);
                break;
        }
    }

    /**
     * Layers paint from slot 0 upward, so the toast covers the screen.
     */
    public final void draw(Graphics graphics) {
        graphics.setClip(0, 0, defaultWidth, defaultHeight);
        for (int layer = 0; layer < components.length; layer++) {
            Component item = components[layer];
            if (item == null || !item.visible) {
                continue;
            }
            // The clip is reset to the whole canvas before each layer, so one layer's clipping
            // cannot cut the next.
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            item.paint(graphics);
        }

        if (loading) {
            graphics.setClip(0, 0, defaultWidth, defaultHeight);
            int originalColor = graphics.getColor();
            // Packs RGB 202, 255, 112 into one int; the previous colour is restored after the
            // square.
            graphics.setColor(202 << 16 | 255 << 8 | 112);

            // The square sits on the centre row; shakeStep 0 to 4 shifts x by -20, -10, 0, +10 or
            // +20.
            int xPosition = defaultWidth >> 1;
            if (shakeStep == 0) {
                xPosition -= 20;
            } else if (shakeStep == 1) {
                xPosition -= 10;
            } else if (shakeStep == 2) {
                xPosition += 0;
            } else if (shakeStep == 3) {
                xPosition += 10;
            } else if (shakeStep == 4) {
                xPosition += 20;
            }
            // The side grows with the step, from 5 pixels at step 0 to 9 at step 4.
            graphics.fillRect(xPosition, defaultHeight >> 1, 5 + shakeStep, 5 + shakeStep);
            graphics.setColor(originalColor);
            // The step advances on even ticks only. Tick 0 draws step 0 and moves on, ticks 1 and
            // 2 both draw step 1, and so on, so each position then shows for two frames and a full
            // sweep takes 10 frames.
            if (shakeTick % 2 == 0) {
                shakeStep++;
            }
            shakeTick++;
            if (shakeStep >= 5) {
                shakeStep = 0;
            }
        }
    }

    /**
     * Builds a toast for the text and puts it in slot 1, replacing any toast already there. It
     * does nothing unless running is true.
     */
    public static void showToast(String text) {
        if (!running) {
            return;
        }
        Toast toast = new Toast();
        // 11 pixels of the toast's width are kept out of the text area.
        int available = toast.width - 5 - 6;
        String[] lines = Gfx.wrapText(text, Fonts.font, available);
        // Each wrapped line takes one font height plus one pixel.
        int totalHeight = lines.length * (Fonts.font.getHeight() + 1);
        Component textView = TextBlock.fromText(text, available, Fonts.font);
        toast.add(textView);
        // Short text keeps the toast's default frame; longer text makes it grow.
        if (totalHeight < toast.height) {
            textView.setBounds(toast.frameLeft, toast.textY, toast.width, toast.height);
        } else {
            // For 6 lines of a 15-pixel font, totalHeight is 6 × 16 = 96 and frameHeight is 121.
            // On a 320-pixel screen frameTop is (320 − 121) / 2 = 99 and the text starts at 124. A
            // frame taller than the screen is pinned to the top.
            toast.frameHeight = totalHeight + 25;
            toast.height = totalHeight;
            toast.frameTop = (GameCanvas.screenHeight - toast.frameHeight) / 2 > 0 ? (GameCanvas.screenHeight - toast.frameHeight) / 2 : 0;
            toast.textY = toast.frameTop + 25;
            textView.setBounds(toast.frameLeft, toast.textY, toast.width, totalHeight);
        }
        components[1] = toast;
    }

    /**
     * Per-frame step: runs the start-up load chosen by appliedValue, then updates and passes
     * pointer input to the topmost visible layer unless loading is on.
     */
    public final void update() {

        // 99 comes from the constructor. The main load thread starts, with loading on, when
        // idleCount is 0. Once homeScreen is non-null, loading goes off and pendingValue becomes
        // 0, the code handleEvent uses to show homeScreen.
        if (appliedValue == 99) {
            if (idleCount == 0) {
                loading = true;
                Thread friendsLoadThread = new MainLoadThread(this);
                friendsLoadThread.start();
            }
            if (homeScreen != null) {
                System.out.println(".........base_Main_Page is not null.........1");
                loading = false;
                System.out.println(".........base_Main_Page is not null.........2");
                System.out.println(".........base_Main_Page is not null.........3");
                pendingValue = 0;
                System.out.println(".........base_Main_Page is not null.........4");
            }
        }
        else if (appliedValue == 100) {
            // 100 comes from the one-argument start(). The more-games thread starts in the same
            // way, and once moreGamesScreen exists pendingValue becomes 7.
            if (idleCount == 0) {
                loading = true;
                Thread moreGamesLoadThread = new MoreGamesLoadThread(this);
                moreGamesLoadThread.start();
            }
            if (moreGamesScreen != null) {
                loading = false;
                pendingValue = 7;
            }
        }

        // While loading, no layer is updated and pointer events are not delivered.
        if (!loading) {
            ; {
                // Only the highest visible slot is updated, so while a toast sits in slot 1 the
                // screen below does not update.
                for (int layerIndex = components.length - 1; layerIndex >= 0; layerIndex--) {
                    Component layer = components[layerIndex];

                    if (layer == null || !layer.visible) {
                        continue;
                    }
                    layer.update();
                    // BaseScreen layers also lay out their labels again after each update.
                    if (layer instanceof BaseScreen) {
                        ((BaseScreen) layer).layoutLabels();
                    }
                    break;
                }
            }
            // With no press or release pending there is nothing to deliver.
            if (!GameCanvas.pressPending && !GameCanvas.releasePending) {
                return;
            }
            
            // The event goes only to the topmost visible layer, the same one updated above.
            for (int layerIndex = components.length - 1; layerIndex >= 0; layerIndex--) {
                Component layer = components[layerIndex];

                if (layer == null || !layer.visible) {
                    continue;
                }
                // A pending press wins over a pending release in the same frame.
                if (GameCanvas.pressPending) {
                	System.out.println("+++++++++++++RuoLianWang pointerPressed");
                    layer.pointerPressed();
                }
                else if (GameCanvas.releasePending) {
                	System.out.println("+++++++++++++RuoLianWang pointerReleased");
                    layer.pointerReleased();
                }
                return;
            }
        }
    }

    /**
     * Creates the box once. Its owner is the instance current at the first call and is not changed
     * by later calls to start().
     */
    public static InputBox getInputBox() {
        if (inputBox == null) {
            inputBox = new InputBox();
            inputBox.owner = instance;
        }
        return inputBox;
    }

    /**
     * Handles only commands from the input box; the action code decides which field receives the
     * text. Each case casts slot 0 to the screen it expects, so that screen must be current or a
     * ClassCastException follows.
     */
    public final void onCommand(Object target, int action) {
        if (target == inputBox) {
            String txt = inputBox.textField().getString();

            switch (action) {
                case 3:
                    // Code 3 fills phoneInput and code 6 fills nameInput.
                    AddFriendForm friendForm = (AddFriendForm) components[0];
                    friendForm.phoneInput.text = txt;
                    break;
                case 6:
                    AddFriendForm telForm = (AddFriendForm) components[0];
                    telForm.nameInput.text = txt;
                    break;
                case 1:

                    // Nickname path: the text is rejected with a toast when Gfx.hasSpecialChars is
                    // true.
                    if (Gfx.hasSpecialChars(txt)) {
                    	showToast("含有特殊字符");
                        return;
                    }
                    // Gfx.textLength must be between 4 and 16 inclusive; "abc" at 3 gets the
                    // length toast.
                    if (Gfx.textLength(txt) > 16 || Gfx.textLength(txt) < 4) {
                        showToast("输入的昵称长度请大于4,小于16");
                        return;
                    }
                    if (Gfx.textLength(txt) == 0) {
                        showToast("不能为空!");
                        return;
                    }
                    // userProfile.name changes only after the server returns status "0".
                    if (updateNickName(txt)) {
                        userProfile.name = txt;
                        if (components[0] instanceof HomeScreen) {
                            HomeScreen screen = (HomeScreen) components[0];
                            // The header held before buildHeader runs is removed, then the rebuilt
                            // one is added, so the home screen shows the new name.
                            screen.components.removeElement(screen.header);
                            screen.buildHeader();
                            screen.addComponent(screen.header);
                        }
                    }
                    break;
                case 11:

                    // Codes 11, 13 and 14 all copy the text into SettingsPage.valueField.
                    SettingsPage settingsPage = (SettingsPage) components[0];
                    settingsPage.valueField.text = inputBox.textField().getString();
                    break;
                case 13:
                        SettingsPage settingPage = (SettingsPage) components[0];
                        settingPage.valueField.text = inputBox.textField().getString();
                    break;
                case 14:
                    SettingsPage settingsPages = (SettingsPage) components[0];
                    settingsPages.valueField.text = inputBox.textField().getString();
                    break;
                default:
                    break;
            }
        }
    }

}
