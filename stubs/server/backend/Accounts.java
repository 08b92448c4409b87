/*
 * Working replacement of the app's backend server: accounts (SMS codes, login or register, token
 * login, session, bind info, user info and its counts, bind and unbind, user search, avatar, lost
 * password).
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Store.Bind;
import backend.Store.Fail;
import backend.Store.Req;
import backend.Store.Upload;
import backend.Store.User;

import static backend.Store.row;

class Accounts {

    private final Store d;
    private final SecureRandom random = new SecureRandom();

    Accounts(Store d) {
        this.d = d;
    }

    /** 1102000: a new 4-digit code for the phone, printed to the log and returned as vcode. */
    List<Object> ticket(Req r) {
        String phone = r.s("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
        String code = String.format("%04d", random.nextInt(10000));
        d.codes.put(phone, code);
        System.out.println("backend: SMS code for " + phone + ": " + code);
        return List.of(row("phone", phone, "vcode", code));
    }

    private void useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(d.codes.get(phone))) throw new Fail("验证码错误");
        d.codes.remove(phone);
    }

    /** 1102001: checks the code; the phone may then set a new password (1102053). */
    List<Object> checkTicket(Req r) {
        useCode(r.s("phone"), r.s("vcode"));
        d.verified.add(r.s("phone"));
        return List.of();
    }

    /** 1102002: logs in (104 phone + code or password, 301/304 third-party id, 306 chat account, 000 token). */
    List<Object> login(Req r) {
        String type = r.s("acct_type"), value = r.s("acct_value"), password = r.s("password");
        User u;
        switch (type) {
            case "104": {
                Bind b = d.bind("104", value);
                if ("1".equals(r.s("isVitifyPassword"))) {
                    if (b == null) throw new Fail("用户不存在");
                    u = d.users.get(b.clientNo);
                    if (u.password.isEmpty() || !u.password.equals(password)) throw new Fail("密码错误");
                } else {
                    if (!value.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
                    useCode(value, password);
                    u = b != null ? d.users.get(b.clientNo) : newUser(type, value);
                }
                break;
            }
            case "301":
            case "304": {
                if (value.isEmpty()) throw new Fail("账号不能为空");
                Bind b = d.bind(type, value);
                u = b != null ? d.users.get(b.clientNo) : newUser(type, value);
                break;
            }
            case "306":
                u = d.user(value);
                if (!u.chatPwd.equals(password)) throw new Fail("密码错误");
                break;
            case "000":
                u = null;
                for (User each : d.users.values()) if (!value.isEmpty() && value.equals(each.token)) u = each;
                if (u == null) throw new Fail("登录已失效，请重新登录");
                break;
            default:
                throw new Fail("不支持的账户类型");
        }
        if (!type.equals("000")) u.token = UUID.randomUUID().toString().replace("-", "");
        r.newSid = UUID.randomUUID().toString().replace("-", "");
        d.sessions.put(r.newSid, u.clientNo);
        Map<String, Object> m = d.userRow(u);
        m.put("token", u.token);
        if (!type.equals("000") && !type.equals("306")) m.put("acct_type", type);
        return List.of(m);
    }

    private User newUser(String type, String value) {
        User u = new User();
        u.clientNo = d.nextClientNo();
        u.acctType = type;
        u.chatPwd = UUID.randomUUID().toString().substring(0, 8);
        d.users.put(u.clientNo, u);
        addBind(u, type, value, "");
        addBind(u, "306", u.clientNo + "|" + u.chatPwd, "");
        return u;
    }

    private void addBind(User u, String type, String value, String mark) {
        Bind b = new Bind();
        b.id = d.next();
        b.clientNo = u.clientNo;
        b.type = type;
        b.value = value;
        b.mark = mark;
        d.binds.add(b);
    }

    /** 1000001: ends the session of the cookie. */
    List<Object> logout(Req r) {
        if (r.sid != null) d.sessions.remove(r.sid);
        return List.of();
    }

    /** 1102004: the user's bound accounts, with the "306" chat account "client_no|password". */
    List<Object> bindInfo(Req r) {
        User u = d.me(r);
        List<Object> out = new ArrayList<>();
        for (Bind b : d.binds)
            if (b.clientNo.equals(u.clientNo))
                out.add(row("acct_id", b.id, "acct_type", b.type, "acct_value", b.value, "acct_mark", b.mark,
                        "client_no", b.clientNo));
        return out;
    }

    /** 1102005: one user's info with the counts extend1/2/3/9. */
    List<Object> extraInfo(Req r) {
        return List.of(d.userRow(d.me(r)));
    }

    /** 1102006: changes the fields sent (a password only when not empty). */
    List<Object> modify(Req r) {
        User u = d.me(r);
        if (r.p.containsKey("nick_name")) u.nick = r.s("nick_name");
        if (r.p.containsKey("intro")) u.intro = r.s("intro");
        if (r.p.containsKey("sex")) u.sex = r.s("sex");
        if (r.p.containsKey("birthday")) u.birthday = r.s("birthday");
        if (r.p.containsKey("province")) u.province = r.s("province");
        if (r.p.containsKey("city")) u.city = r.s("city");
        if (r.p.containsKey("address")) u.address = r.s("address");
        if (r.p.containsKey("photo")) u.photo = r.s("photo");
        if (!r.s("password").isEmpty()) u.password = r.s("password");
        return List.of(d.userRow(u));
    }

    /** 1102007: binds an account (a phone with its SMS code in password). */
    List<Object> bind(Req r) {
        User u = d.me(r);
        String type = r.s("acct_type"), value = r.s("acct_value");
        if (!type.equals("104") && !type.equals("301") && !type.equals("304")) throw new Fail("不支持的账户类型");
        if (value.isEmpty()) throw new Fail("账号不能为空");
        Bind other = d.bind(type, value);
        if (other != null && !other.clientNo.equals(u.clientNo))
            throw new Fail(type.equals("104") ? "该手机号已绑定其他账号" : "该账号已绑定其他用户");
        if (type.equals("104")) useCode(value, r.s("password"));
        d.binds.removeIf(b -> b.clientNo.equals(u.clientNo) && b.type.equals(type));
        addBind(u, type, value, r.s("acct_mark"));
        return List.of();
    }

    /** 1102008: unbinds the user's account of that type. */
    List<Object> unbind(Req r) {
        User u = d.me(r);
        String type = r.s("acct_type"), value = r.s("acct_value");
        if (type.equals("306")) throw new Fail("该账号不能解除绑定");
        if (!d.binds.removeIf(b -> b.clientNo.equals(u.clientNo) && b.type.equals(type)
                && (value.isEmpty() || b.value.equals(value)))) throw new Fail("未绑定该账号");
        return List.of();
    }

    /** 1102009: users whose nickname contains keyWord, or whose number or phone is keyWord. */
    List<Object> search(Req r) {
        String word = r.s("keyWord").toLowerCase();
        List<Object> out = new ArrayList<>();
        if (word.isEmpty()) return out;
        for (User u : d.users.values()) {
            Bind phone = d.bindOf(u, "104");
            if (u.nick.toLowerCase().contains(word) || u.clientNo.equals(word) || (phone != null && phone.value.equals(word)))
                out.add(d.userRow(u));
        }
        return out;
    }

    /** 1102010: stores the "file" part as the user's photo. */
    List<Object> avatar(Req r) {
        User u = d.me(r);
        Upload f = r.files.get("file");
        if (f == null || f.bytes.length == 0) throw new Fail("请选择头像图片");
        u.photo = d.save(f, "png");
        return List.of(row("photo", u.photo));
    }

    /** 1102053: a new password for the phone checked by 1102001. */
    List<Object> lostPassword(Req r) {
        String phone = r.s("mobile");
        Bind b = d.bind("104", phone);
        if (b == null) throw new Fail("用户不存在");
        if (r.s("password").isEmpty()) throw new Fail("密码不能为空");
        if (!d.verified.remove(phone)) throw new Fail("请先验证手机号");
        d.users.get(b.clientNo).password = r.s("password");
        return List.of();
    }
}
