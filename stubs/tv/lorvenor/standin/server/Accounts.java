package tv.lorvenor.standin.server;

import com.yy.platform.baseservice.ServiceTransport;
import com.yy.platform.loginlite.proto.CommonParams;
import com.yy.platform.loginlite.proto.CreditLoginRequest;
import com.yy.platform.loginlite.proto.CreditLoginResponse;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.SendSmsRequest;
import com.yy.platform.loginlite.proto.SendSmsResponse;
import com.yy.platform.loginlite.proto.SmsLoginRequest;
import com.yy.platform.loginlite.proto.SmsLoginResponse;
import com.yy.platform.loginlite.proto.UserInfo;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the account side of the app's servers (the UDB login server and the user service):
 * phone accounts made on their first SMS login, the SMS code each phone was "sent", the credit each
 * login issues, the profiles, and the check of the app token ("sign") the login SDK makes from the
 * credit.
 */
public final class Accounts {

    /** A profile, in the field names of the app's UserInfo. */
    static final class User {
        long uid;
        String nickName;
        String avatarUrl = "";
        String hdAvatarUrl = "";
        int gender;
        String signature = "";
        String country = "ID";
        int level = 1;
        transient String phone;
        transient String credit;
        transient String appId;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> phones = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> grants = new HashMap<>();
    /** uid to the reasons given by those who reported them. */
    private final Map<Long, List<String>> reports = new HashMap<>();
    private long nextUid = 100001;

    /** The SMS code last "sent" to phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The reasons given by the users who reported uid, oldest first. */
    public synchronized List<String> reports(long uid) {
        List<String> list = reports.get(uid);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    synchronized void report(long from, long target, String reason) {
        user(target);
        if (from == target || reason.trim().isEmpty()) {
            throw new LorvenorServer.Fail(1, "invalid report");
        }
        if (!reports.containsKey(target)) {
            reports.put(target, new ArrayList<String>());
        }
        reports.get(target).add(reason);
    }

    synchronized User user(long uid) {
        User u = users.get(uid);
        if (u == null) {
            throw new LorvenorServer.Fail(404, "no such user");
        }
        return u;
    }

    synchronized boolean exists(long uid) {
        return users.containsKey(uid);
    }

    /** The profile as the app's UserInfo reads it. */
    synchronized User userInfo(long uid) {
        return user(uid);
    }

    synchronized List<Long> uids() {
        return new ArrayList<>(users.keySet());
    }

    synchronized boolean nickNameTaken(String nick, long except) {
        for (User u : users.values()) {
            if (u.uid != except && u.nickName.equalsIgnoreCase(nick.trim())) {
                return true;
            }
        }
        return false;
    }

    /** The checks of a new nickname: length 1..20, unique, no word of the blocked list. */
    synchronized Map<String, Object> checkNickName(String nick, long uid) {
        String n = nick.trim();
        List<String> sensitive = new ArrayList<>();
        for (String w : LorvenorServer.get().catalogue().blockedWords()) {
            if (!w.isEmpty() && n.toLowerCase().contains(w.toLowerCase())) {
                sensitive.add(w);
            }
        }
        boolean len = n.length() >= 1 && n.length() <= 20;
        boolean unique = !nickNameTaken(n, uid);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("access", len && unique && sensitive.isEmpty());
        d.put("unique", unique);
        d.put("len", len);
        d.put("noSensitive", sensitive.isEmpty());
        d.put("sensitiveWords", sensitive);
        return d;
    }

    /** The uid whose current credit made sign over text, or 0. */
    synchronized long checkSign(String sign, String text) {
        if (sign == null || sign.isEmpty()) {
            return 0;
        }
        for (User u : users.values()) {
            if (u.credit != null && LorvenorServer.verify(sign, u.uid, u.credit, u.appId, text)) {
                return u.uid;
            }
        }
        return 0;
    }

    /** A token that lets uid put objects through the upload path. */
    synchronized String grant(long uid) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        grants.put(token, uid);
        return token;
    }

    /** The uid a token was granted to, or null. */
    synchronized Long granted(String token) {
        return token == null ? null : grants.get(token);
    }

    private synchronized User login(String phone, CommonParams common) {
        Long uid = phones.get(phone);
        User u;
        if (uid == null) {
            u = new User();
            u.uid = nextUid++;
            u.phone = phone;
            u.nickName = "user" + u.uid;
            users.put(u.uid, u);
            phones.put(phone, u.uid);
        } else {
            u = users.get(uid);
        }
        u.credit = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        u.appId = common.getAppId();
        return u;
    }

    /** Forces out the devices bound to uid, unless the login comes from one of them. */
    private static void kickOthers(ServiceTransport.Link from, long uid) {
        if (from.getUid() != uid) {
            ServiceTransport.kickOut(uid, 1, "signed in on another device");
        }
    }

    /**
     * Answers the login server's RPCs; false for any other server. A login of an account forces out
     * the devices bound to it elsewhere.
     */
    boolean answerLogin(ServiceTransport.Link link, ServiceTransport.Call call) {
        if (!"UdbApp.LoginServer.LoginObj".equals(call.serverName)) {
            return false;
        }
        try {
            byte[] out;
            long time = System.currentTimeMillis() / 1000;
            if ("LoginSendSms".equals(call.funcName)) {
                SendSmsRequest q = SendSmsRequest.newBuilder().mergeFrom(call.body).build();
                boolean valid = q.getPhoneNo().matches("[0-9]{5,20}");
                if (valid) {
                    synchronized (this) {
                        smsCodes.put(q.getPhoneNo(), String.valueOf(100000 + random.nextInt(900000)));
                    }
                }
                out = SendSmsResponse.newBuilder().setErrcode(valid ? Errcode.SUCCESS : Errcode.FAILED)
                        .setDescription(valid ? "sent" : "invalid phone number").build().toByteArray();
            } else if ("LoginBySms".equals(call.funcName)) {
                SmsLoginRequest q = SmsLoginRequest.newBuilder().mergeFrom(call.body).build();
                String code;
                synchronized (this) {
                    code = smsCodes.get(q.getPhoneNo());
                }
                if (code == null || !code.equals(q.getCaptcha())) {
                    out = SmsLoginResponse.newBuilder().setErrcode(Errcode.WRONG_SMS_CODE).setDescription("wrong sms code")
                            .build().toByteArray();
                } else {
                    boolean isNew;
                    synchronized (this) {
                        smsCodes.remove(q.getPhoneNo());
                        isNew = !phones.containsKey(q.getPhoneNo());
                    }
                    User u = login(q.getPhoneNo(), q.getCommon());
                    kickOthers(link, u.uid);
                    out = SmsLoginResponse.newBuilder().setErrcode(Errcode.SUCCESS).setDescription("ok")
                            .setUserInfo(UserInfo.newBuilder().setUid(u.uid).setCredit(u.credit).setAccount(u.phone).build())
                            .setServerTime(time).setNewUserFlag(isNew ? 1 : 0).build().toByteArray();
                }
            } else if ("LoginByCredit".equals(call.funcName)) {
                CreditLoginRequest q = CreditLoginRequest.newBuilder().mergeFrom(call.body).build();
                User u;
                synchronized (this) {
                    u = users.get(Long.parseLong(q.getUid().isEmpty() ? "0" : q.getUid()));
                }
                if (u == null || u.credit == null || !u.credit.equals(q.getCredit())) {
                    out = CreditLoginResponse.newBuilder().setErrcode(Errcode.FAILED).setDescription("credit expired")
                            .build().toByteArray();
                } else {
                    u = login(u.phone, q.getCommon());
                    kickOthers(link, u.uid);
                    out = CreditLoginResponse.newBuilder().setErrcode(Errcode.SUCCESS).setDescription("ok")
                            .setUserInfo(UserInfo.newBuilder().setUid(u.uid).setCredit(u.credit).setAccount(u.phone).build())
                            .setServerTime(time).build().toByteArray();
                }
            } else {
                call.reply(404, new byte[0]);
                return true;
            }
            call.reply(200, out);
        } catch (IOException | NumberFormatException e) {
            call.reply(400, new byte[0]);
        }
        return true;
    }
}
