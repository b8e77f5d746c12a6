// Stand-in for the app's backend API server: in-memory state seeded from seed.json and the
// answers to every endpoint the app calls. Not the real server; it only mimics its contract.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Api {

    static final class Bad extends RuntimeException {
        Bad(String message) {
            super(message);
        }
    }

    interface Row {
        JSONObject map(JSONObject r) throws JSONException;
    }

    static final int PAGE = 10;
    static final String RC = "Recharge", UT = "Utility";
    static final List<String> UTILITY_SERVICES = Arrays.asList("GAS", "WATER", "ELECTRICITY");
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("AppLogin", "SignUp", "ForgotPassword", "CreatePassword"));
    static final Set<String> AUTH = new HashSet<>(Arrays.asList(
            "AccountReport", "AddComplains", "AddFeedBack", "AddMember", "AddPaymentRequest", "AddPaymentRequestToAdmin",
            "AutoSuggest", "BalanceRecivedList", "BalanceTransferList", "BeneficiaryAccountValidation",
            "BeneficiaryAmountTransfer", "BeneficiaryOtpVerify", "BeneficiaryRegistration", "BeneficiaryVerifyResendOtp",
            "BillDetails", "BillPayment", "Complains", "CreditHistory", "DeleteBeneficiary", "DeleteBeneficiaryOtp",
            "DthCusomerInfo", "GenerateUpiToken", "GetBalance", "GetProfileDetails", "MemberList", "MemberRechargeHistory",
            "OperatorCode", "OperatorCommission", "OperatorRecharge", "OutletOtp", "OutletRegister", "PaymentRequestList",
            "PlanApi", "PushNotificationHistory", "RechargeCommission", "RechargeHistory", "ReceivedPaymentList",
            "ReciveCredit", "RemitterDetails", "RemitterRegister", "RemitterValidation", "RevertBal", "RofferApi",
            "SearchMember", "SearchRecharge", "TransferBal", "TransferBalance", "TransferList", "UpdateMemberStatus",
            "UpdatePassword", "UpdatePaymentRequestStatus", "UpdateProfile", "UpiResponse", "UtilityAccountReport",
            "UtilityBalanceRevert", "UtilityBalanceTransfer", "UtilityMemberRechargeHistory", "UtilityRechargeHistory",
            "UtilityTransferList"));
    static final String[] NAMES = {"Ravi Kumar", "Anita Sharma", "Suresh Patel", "Meena Iyer", "Arjun Singh", "Farah Khan"};

    private final String imgBase;
    private final Random rnd = new Random();
    private long nextId = 10000, seq;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final List<JSONObject> operators = new ArrayList<>(), banks = new ArrayList<>(), accounts = new ArrayList<>(),
            holidays = new ArrayList<>(), states = new ArrayList<>(), cities = new ArrayList<>(), planGroups = new ArrayList<>(),
            offers = new ArrayList<>(), notifications = new ArrayList<>(), remitters = new ArrayList<>(),
            beneficiaries = new ArrayList<>(), recharges = new ArrayList<>(), transfers = new ArrayList<>(),
            requests = new ArrayList<>(), complaints = new ArrayList<>(), ledger = new ArrayList<>(),
            credits = new ArrayList<>(), feedback = new ArrayList<>(), upiOrders = new ArrayList<>();
    private final Map<String, JSONObject> bills = new HashMap<>();

    Api(JSONObject seed, String imgBase) throws JSONException {
        this.imgBase = imgBase;
        load(seed);
    }

    // ---------------------------------------------------------------- seed

    private void load(JSONObject sd) throws JSONException {
        Map<String, double[]> seedBalances = new HashMap<>();
        for (JSONObject s : list(sd.optJSONArray("users"))) {
            JSONObject u = newUser(s.getString("userId"), s.getString("userType"), s.optString("mobileNumber"),
                    s.optString("password"), s.optString("companyName"), s.optString("parentId", "1"),
                    s.optString("commissionType", "2"), ago(s));
            for (String k : new String[]{"outletId", "status", "lastName", "address", "pincode", "emailId", "panNumber",
                    "alternateNumber", "stateId", "cityId"}) {
                if (s.has(k)) u.put(k, s.getString(k));
            }
            seedBalances.put(id(u), new double[]{s.optDouble("currentBalance", 0), s.optDouble("utilityBalance", 0)});
        }
        for (JSONObject op : list(sd.optJSONArray("operators"))) {
            op.put("imgUrl", imgBase + op.getString("operatorId") + ".png");
            operators.add(op);
        }
        banks.addAll(list(sd.optJSONArray("banks")));
        accounts.addAll(list(sd.optJSONArray("accounts")));
        states.addAll(list(sd.optJSONArray("states")));
        cities.addAll(list(sd.optJSONArray("cities")));
        planGroups.addAll(list(sd.optJSONArray("plans")));
        offers.addAll(list(sd.optJSONArray("offers")));
        for (JSONObject h : list(sd.optJSONArray("holidays"))) {
            holidays.add(o("dateTime", ago(h), "message", h.getString("message")));
        }
        for (JSONObject r : list(sd.optJSONArray("remitters"))) {
            JSONArray bens = r.optJSONArray("beneficiaries");
            r.remove("beneficiaries");
            remitters.add(r);
            for (JSONObject b : list(bens)) {
                b.put("remitterId", r.getString("id"));
                beneficiaries.add(b);
            }
        }

        List<JSONObject> events = new ArrayList<>();
        for (JSONObject r : list(sd.optJSONArray("recharges"))) events.add(r.put("kind", "recharge").put("t", ago(r)));
        for (JSONObject t : list(sd.optJSONArray("transfers"))) events.add(t.put("kind", "transfer").put("t", ago(t)));
        Collections.sort(events, (a, b) -> Long.compare(a.optLong("t"), b.optLong("t")));
        for (JSONObject e : events) {
            long t = e.getLong("t");
            if (e.getString("kind").equals("recharge")) {
                recharge(e.getString("rechargeId"), users.get(e.getString("userId")), operator(e.getString("operatorId")),
                        e.getString("mobileNumber"), e.getDouble("amount"), e.optString("status", "Success"), t);
            } else {
                transfer(users.get(e.getString("fromId")), users.get(e.getString("toId")), e.optString("wallet", RC),
                        e.getDouble("amount"), e.optDouble("commission", 0), e.optString("message"), t,
                        e.optBoolean("revert"));
            }
        }
        for (JSONObject u : users.values()) {
            double[] target = seedBalances.get(id(u));
            for (int i = 0; i < 2; i++) {
                String w = i == 0 ? RC : UT;
                double off = target[i] - bal(u, w);
                for (JSONObject l : ledger) {
                    if (l.getString("userId").equals(id(u)) && l.getString("wallet").equals(w)) {
                        l.put("USERBALANCE", round(l.getDouble("USERBALANCE") + off));
                    }
                }
                setBal(u, w, target[i]);
            }
        }
        for (JSONObject p : list(sd.optJSONArray("paymentRequests"))) {
            JSONObject bank = find(banks, "bankId", p.getString("bankId"));
            requests.add(o("requestId", p.getString("requestId"), "userId", p.getString("userId"),
                    "toId", users.get(p.getString("userId")).getString("parentId"), "paymentId", p.getString("referenceId"),
                    "bankId", p.getString("bankId"), "bankName", bank == null ? "" : bank.getString("bankName"),
                    "requestAmount", p.getDouble("amount"), "userRemark", p.optString("message"),
                    "adminRemark", p.optString("adminRemark"), "status", p.optString("status", "Pending"),
                    "requestFor", p.optString("requestFor", RC), "t", ago(p), "seq", ++seq));
        }
        for (JSONObject c : list(sd.optJSONArray("complaints"))) {
            long t = ago(c);
            boolean solved = !"Pending".equals(c.optString("status", "Pending"));
            complaints.add(o("complainId", c.getString("complainId"), "userId", c.getString("userId"),
                    "rechargeId", c.optString("rechargeId"), "complain", c.getString("complain"),
                    "status", c.optString("status", "Pending"), "adminRemark", c.optString("adminRemark"),
                    "solveBy", solved ? "Admin" : "", "solveDate", solved ? String.valueOf(t + 7200) : "0",
                    "t", t, "seq", ++seq));
            JSONObject rc = find(recharges, "rechargeId", c.optString("rechargeId"));
            if (rc != null) rc.put("complainRecord", c.getString("complainId"));
        }
        for (JSONObject n : list(sd.optJSONArray("notifications"))) notify(n.getString("userId"), n.getString("notification"), ago(n));
    }

    private long ago(JSONObject r) {
        return now() - Math.round(r.optDouble("daysAgo", 0) * 86400) - 600;
    }

    // ---------------------------------------------------------------- dispatch

    Object handle(String ep, JSONObject m, String auth) throws JSONException {
        JSONObject u = null;
        try {
            if (OPEN.contains(ep)) return wrap(open(ep, m));
            if (!AUTH.contains(ep)) return null;
            u = authorize(m, auth);
            if (ep.equals("PlanApi")) return plans(m);
            return wrap(call(ep, u, m));
        } catch (Bad e) {
            JSONObject f = fail(e.getMessage());
            return wrap(u == null ? f : withBal(f, u));
        }
    }

    private JSONObject open(String ep, JSONObject m) throws JSONException {
        switch (ep) {
            case "AppLogin": return login(m);
            case "SignUp": return signUp(m);
            case "ForgotPassword": return forgotPassword(m);
            default: return createPassword(m);
        }
    }

    private JSONObject call(String ep, JSONObject u, JSONObject m) throws JSONException {
        switch (ep) {
            case "GetBalance": return withBal(ok("Balance updated."), u);
            case "OperatorRecharge": return operatorRecharge(u, m);
            case "BillDetails": return billDetails(m);
            case "BillPayment": return billPayment(u, m);
            case "DthCusomerInfo": return dthInfo(m);
            case "RofferApi": return roffer(m);
            case "RechargeHistory": return listed(u, "data", ownRecharges(u, RC, null), m, true, this::rcRow);
            case "UtilityRechargeHistory": return listed(u, "data", ownRecharges(u, UT, null), m, true, this::rcRow);
            case "SearchRecharge": return listed(u, "data", ownRecharges(u, null, need(m, "mobileNumber")), m, false, this::rcRow);
            case "MemberRechargeHistory": return memberRecharges(u, m, RC);
            case "UtilityMemberRechargeHistory": return memberRecharges(u, m, UT);
            case "RechargeCommission": return rechargeCommission(u, m);
            case "OperatorCode": return listed(u, "data", operators, m, false,
                    r -> pick(r, "operatorName", "rechargeOperatorCode=planCode", "serviceName"));
            case "OperatorCommission": return listed(u, "data", operators, m, false,
                    r -> pick(r, "commissionPercentage", "operatorName", "amountType"));
            case "AccountReport": return accountReport(u, m);
            case "UtilityAccountReport": return listed(u, "result", ledgerOf(u, UT, null), m, true, this::ledgerRow);
            case "TransferBal": return transferOut(u, m, RC, true);
            case "TransferBalance": return transferOut(u, m, RC, false);
            case "UtilityBalanceTransfer": return transferOut(u, m, UT, false);
            case "RevertBal": return revert(u, m, RC);
            case "UtilityBalanceRevert": return revert(u, m, UT);
            case "TransferList": return listed(u, "data", sent(u, RC, null), m, true, this::sentRow);
            case "UtilityTransferList": return listed(u, "data", sent(u, UT, null), m, true, this::sentRow);
            case "BalanceTransferList": return listed(u, "data", sent(u, wallet(m), range(m)), m, true, this::sentRow);
            case "BalanceRecivedList": return listed(u, "data", received(u, wallet(m), range(m)), m, true,
                    r -> pick(r, "transferAmount=amount", "addDate=t").put("companyName", name(r.getString("fromId"))));
            case "CreditHistory": return creditHistory(u, m);
            case "ReciveCredit": return receiveCredit(u, m);
            case "MemberList": return listed(u, "data", members(u, null), m, true, this::memberRow);
            case "SearchMember": return listed(u, "data", members(u, need(m, "mobileNumber")), m, false, this::memberRow);
            case "AutoSuggest": return autoSuggest(u, m);
            case "UpdateMemberStatus": return updateMemberStatus(u, m);
            case "AddMember": return addMember(u, m);
            case "AddPaymentRequest": return addPaymentRequest(u, m, false);
            case "AddPaymentRequestToAdmin": return addPaymentRequest(u, m, true);
            case "PaymentRequestList": return listed(u, "data", paymentRequests(u, m, "userId"), m, true, this::requestRow);
            case "ReceivedPaymentList": return listed(u, "data", paymentRequests(u, m, "toId"), m, true, r -> {
                JSONObject s = users.get(r.getString("userId"));
                return requestRow(r).put("senderName", s.getString("companyName")).put("userId", id(s))
                        .put("mobileNumber", s.getString("mobileNumber"));
            });
            case "UpdatePaymentRequestStatus": return updatePaymentRequest(u, m);
            case "AddComplains": return addComplaint(u, m);
            case "Complains": return listed(u, "data", where(complaints, "userId", id(u)), m, true, r -> pick(r,
                    "complainId", "rechargeId", "solveBy", "complain", "status", "adminRemark", "addDate=t", "solveDate"));
            case "GetProfileDetails": return profile(u);
            case "UpdateProfile": return updateProfile(u, m);
            case "UpdatePassword": return updatePassword(u, m);
            case "OutletOtp": return outletOtp(u);
            case "OutletRegister": return outletRegister(u, m);
            case "RemitterDetails": return remitterDetails(m);
            case "RemitterRegister": return remitterRegister(m);
            case "RemitterValidation": return remitterValidation(m);
            case "BeneficiaryRegistration": return beneficiaryRegistration(m);
            case "BeneficiaryVerifyResendOtp": return beneficiaryOtp(m, "otp", "to verify the beneficiary");
            case "BeneficiaryOtpVerify": return beneficiaryVerify(m);
            case "DeleteBeneficiaryOtp": return beneficiaryOtp(m, "deleteOtp", "to delete the beneficiary");
            case "DeleteBeneficiary": return deleteBeneficiary(m);
            case "BeneficiaryAccountValidation": return accountValidation(u, m);
            case "BeneficiaryAmountTransfer": return moneyTransfer(u, m);
            case "GenerateUpiToken": return upiToken(u, m);
            case "UpiResponse": return upiResponse(u, m);
            case "AddFeedBack": return addFeedback(u, m);
            case "PushNotificationHistory": return listed(u, "data", where(notifications, "userId", id(u)), m, true,
                    r -> pick(r, "notificationId", "notification", "addDate=t"));
            default: throw new Bad("Unknown endpoint " + ep + ".");
        }
    }

    private JSONObject authorize(JSONObject m, String auth) {
        JSONObject u = users.get(s(m, "userId"));
        if (u == null || auth == null || !auth.equals(u.optString("authoKey"))
                || !s(m, "tokenNumber").equals(u.optString("tokenNumber"))) {
            throw new Bad("Session is not valid (wrong userId, tokenNumber or Authentication key). Please log in again.");
        }
        if (!"Active".equals(u.optString("status"))) throw new Bad("Your account is " + u.optString("status") + ".");
        return u;
    }

    // ---------------------------------------------------------------- login and passwords

    private JSONObject login(JSONObject m) throws JSONException {
        String mobile = need(m, "mobileNumber"), password = need(m, "password");
        JSONObject u = byMobile(mobile);
        if (u == null || "Admin".equals(u.getString("userType"))) throw new Bad("Mobile number " + mobile + " is not registered.");
        if (!password.equals(u.getString("password"))) throw new Bad("Wrong password.");
        if (!"Active".equals(u.getString("status"))) throw new Bad("Your account is " + u.getString("status") + ". Please contact your "
                + ("1".equals(u.getString("parentId")) ? "admin." : "distributor."));
        u.put("deviceId", s(m, "deviceId"));
        JSONObject r = withBal(ok("Welcome " + u.getString("companyName") + "."), u);
        for (String k : new String[]{"userId", "authoKey", "outletId", "tokenNumber", "companyName", "parentId", "userType", "commissionType"}) {
            r.put(k, u.getString(k));
        }
        JSONArray ops = new JSONArray();
        for (JSONObject op : operators) ops.put(pick(op, "operatorId", "operatorName", "instantPayCode", "serviceName", "imgUrl", "planCode"));
        JSONArray bk = new JSONArray(), ac = new JSONArray(), hd = new JSONArray();
        for (JSONObject b : banks) bk.put(pick(b, "bankId", "bankName"));
        for (JSONObject a : accounts) ac.put(pick(a, "bankId", "accountNumber", "accountId"));
        for (JSONObject h : holidays) hd.put(pick(h, "dateTime", "message"));
        return r.put("operator", ops).put("bank", bk).put("account", ac).put("holiday", hd);
    }

    private JSONObject signUp(JSONObject m) throws JSONException {
        String type = need(m, "userType"), company = need(m, "companyName"), mobile = mobile10(need(m, "mobileNumber"));
        String password = need(m, "password"), ct = need(m, "commissionType");
        if (!ct.matches("[1-9][0-9]?")) throw new Bad("Please select a commission type.");
        if (byMobile(mobile) != null) throw new Bad("Mobile number " + mobile + " is already registered.");
        String t = type.toLowerCase(Locale.ROOT).replace(" ", "");
        String userType = t.contains("api") ? "ApiUser" : t.contains("retail") ? "Retailer" : t.contains("distrib") ? "Distributor" : type;
        newUser(id(), userType, mobile, password, company, "1", ct, now());
        return ok("Registration successful. You can now log in with " + mobile + " as " + userType + ".");
    }

    private JSONObject forgotPassword(JSONObject m) throws JSONException {
        String mobile = need(m, "mobileNumber");
        JSONObject u = byMobile(mobile);
        if (u == null || "Admin".equals(u.getString("userType"))) throw new Bad("Mobile number " + mobile + " is not registered.");
        String otp = otp(mobile);
        u.put("otp", otp).put("otpAttempt", 0);
        return ok("OTP sent to " + mobile + ": " + otp);
    }

    private JSONObject createPassword(JSONObject m) throws JSONException {
        JSONObject u = byMobile(s(m, "mobileNumber"));
        int attempts = u == null ? 0 : u.optInt("otpAttempt");
        String otp = s(m, "otp"), password = s(m, "password");
        String why = null;
        if (u == null) why = "Mobile number " + s(m, "mobileNumber") + " is not registered.";
        else if (password.isEmpty()) why = "Please enter the new password.";
        else if (otp.isEmpty()) why = "Please enter the OTP.";
        else if (attempts >= 3) why = "Too many wrong OTPs. Please request a new OTP.";
        else if (u.optString("otp").isEmpty()) why = "No OTP was requested for this number.";
        else if (!otp.equals(u.optString("otp"))) {
            attempts++;
            u.put("otpAttempt", attempts);
            if (attempts >= 3) u.put("otp", "");
            why = attempts >= 3 ? "Wrong OTP. No attempts left; please request a new OTP." : "Wrong OTP. " + (3 - attempts) + " attempt(s) left.";
        }
        if (why != null) return fail(why).put("otpAttempt", String.valueOf(attempts));
        u.put("password", password).put("otp", "").put("otpAttempt", 0);
        return ok("Password changed. Please log in with the new password.");
    }

    private JSONObject updatePassword(JSONObject u, JSONObject m) throws JSONException {
        String old = need(m, "password"), next = need(m, "newPassword");
        if (!old.equals(u.getString("password"))) throw new Bad("The old password is wrong.");
        if (next.equals(old)) throw new Bad("The new password must differ from the old one.");
        u.put("password", next);
        return withBal(ok("Password changed."), u);
    }

    // ---------------------------------------------------------------- recharges and bills

    private JSONObject operatorRecharge(JSONObject u, JSONObject m) throws JSONException {
        JSONObject op = operator(need(m, "operator"));
        String number = need(m, "mobileNumber"), service = op.getString("serviceName");
        if (service.endsWith("-PAID")) mobile10(number);
        else if (service.equals("DTH") && !number.matches("[0-9A-Za-z]{6,16}")) throw new Bad("DTH customer id must be 6 to 16 characters.");
        else if (!number.matches("[0-9A-Za-z]{4,20}")) throw new Bad("Consumer number must be 4 to 20 characters.");
        double amount = amount(m);
        String wallet = walletOf(op);
        enough(u, wallet, amount);
        JSONObject rc = recharge(id(), u, op, number, amount, "Success", now());
        return withBal(ok(op.getString("operatorName") + " " + (wallet.equals(RC) ? "recharge" : "payment") + " of Rs " + money(amount)
                + " for " + number + " successful. Operator ref: " + rc.getString("operatorNumber")), u);
    }

    private JSONObject billDetails(JSONObject m) throws JSONException {
        JSONObject op = utilityOperator(need(m, "operator"));
        String number = need(m, "mobileNumber");
        if (!number.matches("[0-9A-Za-z]{4,20}")) throw new Bad("Consumer number must be 4 to 20 characters.");
        JSONObject bill = bills.get(op.getString("operatorId") + "|" + number);
        if (bill != null && bill.optBoolean("paid")) throw new Bad("No bill is due for consumer number " + number + ".");
        if (bill == null) {
            int h = hash(number);
            bill = o("Customername", NAMES[h % NAMES.length], "Dueamount", round(150 + h % 2850 + (h / 7 % 100) / 100.0),
                    "Duedate", date(now() + (5 + h % 20) * 86400L), "Reference_id", "REF" + op.getString("operatorId") + (h % 900000 + 100000));
            bills.put(op.getString("operatorId") + "|" + number, bill);
        }
        return pick(bill, "Customername", "Dueamount", "Duedate", "Reference_id")
                .put("response", "Success").put("Message", "Bill fetched for " + number + " (" + op.getString("operatorName") + ").");
    }

    private JSONObject billPayment(JSONObject u, JSONObject m) throws JSONException {
        JSONObject op = utilityOperator(need(m, "operator"));
        String number = need(m, "mobileNumber"), ref = need(m, "referenceId");
        double amount = amount(m);
        JSONObject bill = bills.get(op.getString("operatorId") + "|" + number);
        if (bill == null || !ref.equals(bill.getString("Reference_id"))) throw new Bad("Unknown bill reference. Please fetch the bill first.");
        if (bill.optBoolean("paid")) throw new Bad("This bill is already paid.");
        enough(u, UT, amount);
        JSONObject rc = recharge(id(), u, op, number, amount, "Success", now());
        bill.put("paid", true);
        return withBal(ok("Bill of Rs " + money(amount) + " paid for " + number + " (" + op.getString("operatorName")
                + "). Operator ref: " + rc.getString("operatorNumber")), u);
    }

    private JSONObject dthInfo(JSONObject m) throws JSONException {
        JSONObject op = operator(need(m, "operator"));
        String number = need(m, "mobileNumber");
        if (!op.getString("serviceName").equals("DTH")) throw new Bad(op.getString("operatorName") + " is not a DTH operator.");
        if (!number.matches("[0-9A-Za-z]{6,16}")) throw new Bad("DTH customer id must be 6 to 16 characters.");
        int h = hash(number);
        double paid = 0;
        long last = now() - (h % 25) * 86400L;
        for (JSONObject r : recharges) {
            if (r.getString("operatorId").equals(op.getString("operatorId")) && r.getString("mobileNumber").equals(number)
                    && r.getString("status").equals("Success")) {
                paid += r.getDouble("rechargeAmount");
                last = Math.max(last, r.getLong("t"));
            }
        }
        double monthly = 150 + (h % 8) * 50;
        JSONObject rec = o("customerName", NAMES[h % NAMES.length], "MonthlyRecharge", money(monthly),
                "Balance", money(h % 300 + paid), "status", "Active", "planname", (h % 2 == 0 ? "Family Pack" : "Value Sports"),
                "NextRechargeDate", date(last + 30 * 86400L));
        return ok("Customer details for " + number + ".").put("records", new JSONArray().put(rec));
    }

    private JSONObject roffer(JSONObject m) throws JSONException {
        JSONObject op = operator(need(m, "operator"));
        need(m, "mobileNumber");
        List<JSONObject> rows = where(offers, "operatorId", op.getString("operatorId"));
        if (rows.isEmpty()) throw new Bad("No offers for " + op.getString("operatorName") + ".");
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(pick(r, "rs", "desc"));
        return ok(rows.size() + " offer(s) for " + op.getString("operatorName") + ".").put("records", a);
    }

    private Object plans(JSONObject m) throws JSONException {
        String code = need(m, "operator"), circle = need(m, "circleCode");
        JSONArray out = new JSONArray();
        for (JSONObject g : planGroups) {
            if (!g.getString("instantPayCode").equals(code) || !contains(g.getJSONArray("circles"), circle)) continue;
            for (JSONObject p : list(g.getJSONArray("plans"))) {
                // A plan with no talktime says so as "0", as every plan carries each key the app reads.
                out.put(p.put("sp_key", code).put("sp_circle", circle).put("recharge_talktime", p.optString("recharge_talktime", "0")));
            }
        }
        if (out.length() == 0) return wrap(fail("No plans found for operator " + code + " in circle " + circle + "."));
        return out;
    }

    private JSONObject recharge(String rcId, JSONObject u, JSONObject op, String number, double amount, String status, long t)
            throws JSONException {
        String wallet = walletOf(op), service = op.getString("serviceName");
        double pct = op.optDouble("commissionPercentage", 0);
        double commission = !status.equals("Success") ? 0 : round("Percent".equals(op.optString("amountType")) ? amount * pct / 100 : pct);
        JSONObject rc = o("rechargeId", rcId, "userRcId", "RC" + rcId, "userId", id(u), "mobileNumber", number,
                "rechargeAmount", round(amount), "operatorNumber", status.equals("Failure") ? "" : "OP" + (t % 100000) + rcId,
                "status", status, "operatorId", op.getString("operatorId"), "operatorName", op.getString("operatorName"),
                "serviceName", service, "wallet", wallet, "commissionAmount", commission, "complainRecord", "null",
                "t", t, "seq", ++seq);
        recharges.add(rc);
        if (!status.equals("Failure")) addBal(u, wallet, -amount);
        String type = service.equals("MONEY TRANSFER") ? "Money Transfer" : wallet.equals(RC) ? "Recharge" : "Bill Payment";
        addLedger(u, wallet, op.getString("operatorName"), status, "DEBIT", type, amount, number, t);
        return rc;
    }

    private JSONObject rcRow(JSONObject r) throws JSONException {
        return pick(r, "rechargeId", "userRcId", "addDate=t", "mobileNumber", "rechargeAmount", "operatorNumber", "status",
                "operatorName", "serviceName", "operatorId", "complainRecord");
    }

    private List<JSONObject> ownRecharges(JSONObject u, String wallet, String search) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : where(recharges, "userId", id(u))) {
            if ((wallet == null || wallet.equals(r.getString("wallet"))) && (search == null || r.getString("mobileNumber").contains(search))) out.add(r);
        }
        return out;
    }

    private JSONObject memberRecharges(JSONObject u, JSONObject m, String wallet) throws JSONException {
        JSONObject member = member(u, need(m, "mobileNumber"));
        long[] range = range(m);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : ownRecharges(member, wallet, null)) if (in(r, range)) rows.add(r);
        return listed(u, "data", rows, m, true, r -> pick(r, "addDate=t", "mobileNumber", "rechargeAmount", "status",
                "operatorName", "serviceName", "operatorNumber").put("companyName", member.getString("companyName")));
    }

    private JSONObject rechargeCommission(JSONObject u, JSONObject m) throws JSONException {
        long[] range = range(m);
        Map<String, JSONObject> byOp = new LinkedHashMap<>();
        for (JSONObject r : where(recharges, "userId", id(u))) {
            if (!r.getString("status").equals("Success") || !in(r, range)) continue;
            JSONObject a = byOp.get(r.getString("operatorName"));
            if (a == null) byOp.put(r.getString("operatorName"), a = o("operatorName", r.getString("operatorName"),
                    "rechargeAmount", 0.0, "commissionAmount", 0.0, "t", 0L, "seq", 0L));
            a.put("rechargeAmount", round(a.getDouble("rechargeAmount") + r.getDouble("rechargeAmount")));
            a.put("commissionAmount", round(a.getDouble("commissionAmount") + r.getDouble("commissionAmount")));
        }
        return listed(u, "data", new ArrayList<>(byOp.values()), m, false, r -> pick(r, "operatorName", "rechargeAmount", "commissionAmount"));
    }

    // ---------------------------------------------------------------- ledger

    private void addLedger(JSONObject u, String wallet, String to, String status, String crDr, String type, double amount,
                           String mobile, long t) throws JSONException {
        if (isAdmin(u)) return;
        ledger.add(o("userId", id(u), "wallet", wallet, "PAYMENT_TO", to, "STATUS", status, "DATE_TIME", t, "t", t,
                "USERBALANCE", bal(u, wallet), "CREDIT_DEBIT", crDr, "TRANSFERTYPE", type, "AMOUNT", round(amount),
                "MOBILENUMBER", mobile, "seq", ++seq));
    }

    private List<JSONObject> ledgerOf(JSONObject u, String wallet, long[] range) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : where(ledger, "userId", id(u))) if (l.getString("wallet").equals(wallet) && in(l, range)) out.add(l);
        return out;
    }

    private JSONObject ledgerRow(JSONObject r) throws JSONException {
        return pick(r, "PAYMENT_TO", "STATUS", "DATE_TIME", "USERBALANCE", "CREDIT_DEBIT", "TRANSFERTYPE", "AMOUNT", "MOBILENUMBER");
    }

    private JSONObject accountReport(JSONObject u, JSONObject m) throws JSONException {
        List<JSONObject> rows = page(sorted(ledgerOf(u, RC, range(m))), m, true);
        JSONArray a = new JSONArray();
        for (JSONObject r : rows) a.put(ledgerRow(r));
        return withBal(ok(rows.isEmpty() ? "No record found." : rows.size() + " record(s) found."), u).put("result", a);
    }

    // ---------------------------------------------------------------- balance transfers and credit

    private JSONObject transfer(JSONObject from, JSONObject to, String wallet, double amount, double commissionPct, String message,
                                long t, boolean revert) throws JSONException {
        double total = round(amount + amount * commissionPct / 100);
        JSONObject tr = o("transferId", id(), "fromId", id(from), "toId", id(to), "wallet", wallet, "amount", total,
                "baseAmount", round(amount), "commission", commissionPct, "message", message, "type", revert ? "Revert" : "Transfer",
                "t", t, "seq", ++seq);
        transfers.add(tr);
        if (!isAdmin(from)) addBal(from, wallet, -total);
        if (!isAdmin(to)) addBal(to, wallet, total);
        addLedger(from, wallet, to.getString("companyName"), "Success", "DEBIT", revert ? "Balance Revert" : "Balance Transfer",
                total, to.getString("mobileNumber"), t);
        addLedger(to, wallet, from.getString("companyName"), "Success", "CREDIT", revert ? "Revert Received" : "Balance Received",
                total, from.getString("mobileNumber"), t);
        JSONObject member = revert ? from : to, giver = revert ? to : from;
        if (!isAdmin(giver)) {
            double due = member.optDouble("due", 0), change = revert ? -Math.min(due, total) : total;
            if (change != 0) {
                member.put("due", round(due + change));
                credits.add(o("giverId", id(giver), "memberId", id(member), "amount", Math.abs(change), "crDr", change > 0 ? "Credit" : "Debit",
                        "currentDue", round(due + change), "t", t, "seq", ++seq));
            }
        }
        notify(id(to), "Rs " + money(total) + " " + (wallet.equals(UT) ? "utility " : "") + "balance "
                + (revert ? "reverted" : "received") + " from " + from.getString("companyName") + ".", t);
        if (revert) notify(id(from), "Rs " + money(total) + " " + (wallet.equals(UT) ? "utility " : "") + "balance reverted by "
                + to.getString("companyName") + ".", t);
        return tr;
    }

    private JSONObject transferOut(JSONObject u, JSONObject m, String wallet, boolean withCommission) throws JSONException {
        JSONObject member = member(u, need(m, "transferTo"));
        if (!"Active".equals(member.getString("status"))) throw new Bad(member.getString("companyName") + " is " + member.getString("status") + ".");
        double amount = amount(m), pct = withCommission ? percent(m) : 0, total = round(amount + amount * pct / 100);
        String requestId = s(m, "requestId");
        JSONObject req = null;
        if (!requestId.isEmpty() && !requestId.equals("0")) {
            req = find(requests, "requestId", requestId);
            if (req == null || !req.getString("toId").equals(id(u)) || !req.getString("userId").equals(id(member))) {
                throw new Bad("Payment request " + requestId + " was not sent to you by " + member.getString("companyName") + ".");
            }
            if (!req.getString("status").equals("Pending")) throw new Bad("Payment request " + requestId + " is already " + req.getString("status") + ".");
            if (!req.getString("requestFor").equals(wallet)) throw new Bad("Payment request " + requestId + " is for the " + req.getString("requestFor") + " wallet.");
        }
        enough(u, wallet, total);
        transfer(u, member, wallet, amount, pct, s(m, "message"), now(), false);
        if (req != null) {
            req.put("status", "Success").put("adminRemark", s(m, "message").isEmpty() ? "Approved" : s(m, "message"));
        }
        return withBal(ok("Rs " + money(total) + (wallet.equals(UT) ? " utility balance" : "") + " transferred to "
                + member.getString("companyName") + " (" + member.getString("mobileNumber") + ")."), u);
    }

    private JSONObject revert(JSONObject u, JSONObject m, String wallet) throws JSONException {
        JSONObject member = member(u, need(m, "mobileNumber"));
        double amount = amount(m), pct = wallet.equals(RC) ? percent(m) : 0, total = round(amount + amount * pct / 100);
        if (total > bal(member, wallet) + 0.001) {
            throw new Bad(member.getString("companyName") + " has only Rs " + money(bal(member, wallet)) + (wallet.equals(UT) ? " utility balance." : "."));
        }
        transfer(member, u, wallet, amount, pct, "Revert", now(), true);
        return withBal(ok("Rs " + money(total) + (wallet.equals(UT) ? " utility balance" : "") + " reverted from "
                + member.getString("companyName") + " (" + member.getString("mobileNumber") + ")."), u);
    }

    private List<JSONObject> sent(JSONObject u, String wallet, long[] range) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : where(transfers, "fromId", id(u))) {
            if (t.getString("type").equals("Transfer") && t.getString("wallet").equals(wallet) && in(t, range)) out.add(t);
        }
        return out;
    }

    private List<JSONObject> received(JSONObject u, String wallet, long[] range) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : where(transfers, "toId", id(u))) {
            if (t.getString("type").equals("Transfer") && t.getString("wallet").equals(wallet) && in(t, range)) out.add(t);
        }
        return out;
    }

    private JSONObject sentRow(JSONObject r) throws JSONException {
        JSONObject to = users.get(r.getString("toId"));
        return pick(r, "transferAmount=amount", "addDate=t").put("companyName", to.getString("companyName"))
                .put("mobileNumber", to.getString("mobileNumber"));
    }

    private JSONObject creditHistory(JSONObject u, JSONObject m) throws JSONException {
        String mobile = s(m, "mobileNumber");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : where(credits, "giverId", id(u))) {
            if (mobile.isEmpty() || mobile.equals("0") || users.get(c.getString("memberId")).getString("mobileNumber").equals(mobile)) rows.add(c);
        }
        return listed(u, "data", rows, m, true, r -> {
            JSONObject mem = users.get(r.getString("memberId"));
            return pick(r, "amount", "currentDue", "crDr", "addDate=t", "debitBy=memberId")
                    .put("companyName", mem.getString("companyName")).put("mobileNumber", mem.getString("mobileNumber"));
        });
    }

    private JSONObject receiveCredit(JSONObject u, JSONObject m) throws JSONException {
        JSONObject member = users.get(need(m, "debitBy"));
        if (member == null || !member.getString("parentId").equals(id(u))) throw new Bad("Member " + s(m, "debitBy") + " is not under you.");
        double amount = amount(m), due = member.optDouble("due", 0);
        if (amount > due + 0.001) throw new Bad(member.getString("companyName") + " owes only Rs " + money(due) + ".");
        member.put("due", round(due - amount));
        credits.add(o("giverId", id(u), "memberId", id(member), "amount", round(amount), "crDr", "Debit",
                "currentDue", round(due - amount), "t", now(), "seq", ++seq));
        return withBal(ok("Rs " + money(amount) + " received from " + member.getString("companyName") + ". Due now Rs "
                + money(due - amount) + "."), u);
    }

    // ---------------------------------------------------------------- members

    private List<JSONObject> members(JSONObject u, String search) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : users.values()) {
            if (x.getString("parentId").equals(id(u)) && (search == null || x.getString("mobileNumber").contains(search))) out.add(x);
        }
        return out;
    }

    private JSONObject memberRow(JSONObject r) throws JSONException {
        return pick(r, "memberId=userId", "companyName", "status", "currentBalance", "utilityBalance", "mobileNumber", "addDate=t");
    }

    private JSONObject autoSuggest(JSONObject u, JSONObject m) throws JSONException {
        String key = need(m, "searchKey").toLowerCase(Locale.ROOT);
        JSONArray a = new JSONArray();
        for (JSONObject x : sorted(members(u, null))) {
            if (a.length() < PAGE && (x.getString("mobileNumber").contains(key) || x.getString("companyName").toLowerCase(Locale.ROOT).contains(key))) {
                a.put(pick(x, "mobileNumber", "companyName"));
            }
        }
        if (a.length() == 0) throw new Bad("No member matches " + key + ".");
        return withBal(ok(a.length() + " member(s) found."), u).put("result", a);
    }

    private JSONObject updateMemberStatus(JSONObject u, JSONObject m) throws JSONException {
        JSONObject member = users.get(need(m, "memberId"));
        String status = need(m, "status");
        if (member == null || !member.getString("parentId").equals(id(u))) throw new Bad("Member " + s(m, "memberId") + " is not under you.");
        if (!Arrays.asList("Active", "Cancel", "Delete").contains(status)) throw new Bad("Status must be Active, Cancel or Delete.");
        member.put("status", status);
        return withBal(ok(member.getString("companyName") + " is now " + status + "."), u);
    }

    private JSONObject addMember(JSONObject u, JSONObject m) throws JSONException {
        String company = need(m, "companyName"), mobile = mobile10(need(m, "mobileNumber")), address = need(m, "address");
        String pincode = need(m, "pincode");
        if (!pincode.matches("[0-9]{6}")) throw new Bad("Pincode must be 6 digits.");
        if (byMobile(mobile) != null) throw new Bad("Mobile number " + mobile + " is already registered.");
        JSONObject x = newUser(id(), "Retailer", mobile, mobile, company, id(u), "2", now());
        x.put("address", address).put("pincode", pincode);
        return withBal(ok("Member " + company + " added. Login: " + mobile + ", password: " + mobile + "."), u);
    }

    // ---------------------------------------------------------------- payment requests

    private JSONObject addPaymentRequest(JSONObject u, JSONObject m, boolean toAdmin) throws JSONException {
        String bankId = need(m, "bankId"), ref = need(m, "referenceId");
        double amount = amount(m);
        JSONObject bank = find(banks, "bankId", bankId);
        if (bank == null) throw new Bad("Unknown bank.");
        String accountId = "";
        if (toAdmin) {
            JSONObject acc = find(accounts, "accountId", need(m, "accountId"));
            if (acc == null || !acc.getString("bankId").equals(bankId)) throw new Bad("Unknown account for " + bank.getString("bankName") + ".");
            accountId = acc.getString("accountId");
        }
        for (JSONObject r : where(requests, "userId", id(u))) {
            if (r.getString("paymentId").equals(ref)) throw new Bad("Reference id " + ref + " was already used.");
        }
        String toId = toAdmin ? "1" : u.getString("parentId");
        String id = id();
        requests.add(o("requestId", id, "userId", id(u), "toId", toId, "paymentId", ref, "bankId", bankId, "accountId", accountId,
                "bankName", bank.getString("bankName"), "requestAmount", round(amount), "userRemark", s(m, "message"),
                "adminRemark", "", "status", "Pending", "requestFor", wallet(m), "t", now(), "seq", ++seq));
        return withBal(ok("Payment request " + id + " of Rs " + money(amount) + " sent to " + name(toId) + "."), u);
    }

    private List<JSONObject> paymentRequests(JSONObject u, JSONObject m, String side) throws JSONException {
        String wallet = wallet(m);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : where(requests, side, id(u))) if (r.getString("requestFor").equals(wallet)) out.add(r);
        return out;
    }

    private JSONObject requestRow(JSONObject r) throws JSONException {
        return pick(r, "requestId", "paymentId", "addDate=t", "requestAmount", "userRemark", "adminRemark", "status", "bankName");
    }

    private JSONObject updatePaymentRequest(JSONObject u, JSONObject m) throws JSONException {
        JSONObject r = find(requests, "requestId", need(m, "requestId"));
        String status = need(m, "status");
        if (r == null || !r.getString("toId").equals(id(u))) throw new Bad("Payment request " + s(m, "requestId") + " was not sent to you.");
        if (!r.getString("status").equals("Pending")) throw new Bad("Payment request " + r.getString("requestId") + " is already " + r.getString("status") + ".");
        if (!status.equals("Cancel")) throw new Bad("A request is approved by sending the balance; only Cancel is accepted here.");
        r.put("status", "Cancel").put("adminRemark", s(m, "message"));
        notify(r.getString("userId"), "Your payment request of Rs " + money(r.getDouble("requestAmount")) + " was cancelled by "
                + u.getString("companyName") + ".", now());
        return withBal(ok("Payment request " + r.getString("requestId") + " cancelled."), u);
    }

    // ---------------------------------------------------------------- complaints, feedback, profile, outlet

    private JSONObject addComplaint(JSONObject u, JSONObject m) throws JSONException {
        String text = need(m, "complain"), rcId = s(m, "rechargeId");
        JSONObject rc = null;
        if (!rcId.isEmpty()) {
            rc = find(recharges, "rechargeId", rcId);
            if (rc == null || !rc.getString("userId").equals(id(u))) throw new Bad("Recharge " + rcId + " is not yours.");
            if (!rc.getString("complainRecord").equals("null")) throw new Bad("A complaint is already registered for recharge " + rcId + ".");
        }
        String id = id();
        complaints.add(o("complainId", id, "userId", id(u), "rechargeId", rcId, "complain", text, "status", "Pending",
                "adminRemark", "", "solveBy", "", "solveDate", "0", "t", now(), "seq", ++seq));
        if (rc != null) rc.put("complainRecord", id);
        return withBal(ok("Complaint " + id + " registered."), u);
    }

    private JSONObject addFeedback(JSONObject u, JSONObject m) throws JSONException {
        feedback.add(o("userId", id(u), "message", need(m, "message"), "t", now()));
        return withBal(ok("Thank you for your feedback."), u);
    }

    private JSONObject profile(JSONObject u) throws JSONException {
        JSONArray st = new JSONArray(), ct = new JSONArray();
        for (JSONObject s : states) st.put(pick(s, "stateId", "stateName"));
        for (JSONObject c : cities) ct.put(pick(c, "cityId", "cityName", "stateId"));
        return withBal(ok("Profile details."), u).put("data", pick(u, "stateId", "cityId", "companyName", "lastName", "address",
                "pincode", "emailId", "panNumber", "alternateNumber")).put("state", st).put("city", ct);
    }

    private JSONObject updateProfile(JSONObject u, JSONObject m) throws JSONException {
        String company = need(m, "companyName"), stateId = need(m, "stateId"), cityId = need(m, "cityId");
        if (find(states, "stateId", stateId) == null) throw new Bad("Unknown state.");
        JSONObject city = find(cities, "cityId", cityId);
        if (city == null || !city.getString("stateId").equals(stateId)) throw new Bad("Unknown city for this state.");
        String email = s(m, "emailId"), alt = s(m, "alternateNumber"), pin = s(m, "pincode"), pan = s(m, "panNumber");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Bad("Invalid email id.");
        if (!alt.isEmpty() && !alt.equals("0")) mobile10(alt);
        if (!pin.isEmpty() && !pin.matches("[0-9]{6}")) throw new Bad("Pincode must be 6 digits.");
        if (!pan.isEmpty() && !pan.toUpperCase(Locale.ROOT).matches("[A-Z]{5}[0-9]{4}[A-Z]")) throw new Bad("Invalid PAN number.");
        u.put("companyName", company).put("lastName", s(m, "lastName")).put("emailId", email).put("alternateNumber", alt.isEmpty() ? "0" : alt)
                .put("pincode", pin).put("panNumber", pan.toUpperCase(Locale.ROOT)).put("address", s(m, "address"))
                .put("stateId", stateId).put("cityId", cityId);
        return withBal(ok("Profile updated."), u);
    }

    private JSONObject outletOtp(JSONObject u) throws JSONException {
        if (!"0".equals(u.getString("outletId"))) throw new Bad("Outlet already registered: " + u.getString("outletId") + ".");
        String otp = otp(u.getString("mobileNumber"));
        u.put("outletOtp", otp);
        return withBal(ok("OTP sent to " + u.getString("mobileNumber") + ": " + otp), u);
    }

    private JSONObject outletRegister(JSONObject u, JSONObject m) throws JSONException {
        String otp = need(m, "otp");
        if (u.optString("outletOtp").isEmpty()) throw new Bad("Please request an OTP first.");
        if (!otp.equals(u.optString("outletOtp"))) throw new Bad("Wrong OTP.");
        String outletId = String.valueOf(70000 + nextId++);
        u.put("outletId", outletId).put("outletOtp", "");
        return withBal(ok("Outlet registered. Outlet id: " + outletId), u).put("outletId", outletId);
    }

    // ---------------------------------------------------------------- money transfer (remitters and beneficiaries)

    private JSONObject remitter(String id) throws JSONException {
        JSONObject r = find(remitters, "id", id);
        if (r == null) throw new Bad("Unknown remitter " + id + ".");
        return r;
    }

    private JSONObject remitterDetails(JSONObject m) throws JSONException {
        String mobile = need(m, "remitterMobile");
        JSONObject r = find(remitters, "mobile", mobile);
        if (r == null) throw new Bad("Remitter " + mobile + " is not registered.");
        if (!r.optBoolean("verified")) throw new Bad("Remitter " + mobile + " is not verified. Please register again.");
        JSONArray a = new JSONArray();
        for (JSONObject b : where(beneficiaries, "remitterId", r.getString("id"))) {
            a.put(pick(b, "id", "name", "mobile", "account", "bank", "status", "last_success_date", "last_success_name",
                    "last_success_imps", "ifsc", "imps"));
        }
        JSONObject rem = pick(r, "id", "name", "surname", "mobile", "pincode");
        return ok("Remitter " + r.getString("name") + " has " + a.length() + " beneficiary(ies).")
                .put("data", new JSONObject().put("remitter", rem).put("beneficiary", a));
    }

    private JSONObject remitterRegister(JSONObject m) throws JSONException {
        String mobile = mobile10(need(m, "remitterMobile")), name = need(m, "remitterName"), surname = need(m, "remitterSurname");
        String pincode = need(m, "pincode");
        if (!pincode.matches("[0-9]{6}")) throw new Bad("Pincode must be 6 digits.");
        JSONObject r = find(remitters, "mobile", mobile);
        if (r != null && r.optBoolean("verified")) throw new Bad("Remitter " + mobile + " is already registered.");
        if (r == null) remitters.add(r = o("id", "R" + id(), "mobile", mobile, "verified", false));
        String otp = otp(mobile);
        r.put("name", name).put("surname", surname).put("pincode", pincode).put("otp", otp);
        return ok("OTP sent to " + mobile + ": " + otp).put("data", new JSONObject().put("remitter", pick(r, "id", "mobile")));
    }

    private JSONObject remitterValidation(JSONObject m) throws JSONException {
        JSONObject r = remitter(need(m, "remitterId"));
        String otp = need(m, "otp"), mobile = s(m, "remitterMobile");
        if (!mobile.isEmpty() && !mobile.equals(r.getString("mobile"))) throw new Bad("Remitter id and mobile do not match.");
        if (r.optBoolean("verified")) return ok("Remitter " + r.getString("mobile") + " is already verified.");
        if (!otp.equals(r.optString("otp"))) throw new Bad("Wrong OTP.");
        r.put("verified", true).put("otp", "");
        return ok("Remitter " + r.getString("mobile") + " verified.");
    }

    private JSONObject beneficiary(JSONObject m) throws JSONException {
        JSONObject r = remitter(need(m, "remitterId"));
        String id = need(m, "beneficiaryId");
        for (JSONObject b : beneficiaries) if (b.getString("id").equals(id) && b.getString("remitterId").equals(r.getString("id"))) return b;
        throw new Bad("Unknown beneficiary " + id + ".");
    }

    private JSONObject beneficiaryRegistration(JSONObject m) throws JSONException {
        JSONObject r = remitter(need(m, "remitterId"));
        String name = need(m, "beneficiaryName"), mobile = mobile10(need(m, "mobileNumber"));
        String ifsc = need(m, "ifsc").toUpperCase(Locale.ROOT), account = need(m, "accountNumber");
        if (!r.optBoolean("verified")) throw new Bad("Remitter is not verified.");
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) throw new Bad("Invalid IFSC code.");
        if (!account.matches("[0-9]{6,20}")) throw new Bad("Account number must be 6 to 20 digits.");
        for (JSONObject b : where(beneficiaries, "remitterId", r.getString("id"))) {
            if (b.getString("account").equals(account)) throw new Bad("Account " + account + " is already a beneficiary.");
        }
        JSONObject bank = find(banks, "ifsc", ifsc.substring(0, 4));
        String otp = otp(r.getString("mobile"));
        beneficiaries.add(o("id", "B" + id(), "remitterId", r.getString("id"), "name", name, "mobile", mobile, "account", account,
                "ifsc", ifsc, "bank", bank == null ? ifsc.substring(0, 4) + " Bank" : bank.getString("bankName"), "status", "0",
                "last_success_date", "", "last_success_name", "", "last_success_imps", "", "imps", "1", "otp", otp));
        return ok("Beneficiary " + name + " added. OTP sent: " + otp);
    }

    private JSONObject beneficiaryOtp(JSONObject m, String field, String purpose) throws JSONException {
        JSONObject b = beneficiary(m);
        if (field.equals("otp") && b.getString("status").equals("1")) throw new Bad("Beneficiary " + b.getString("name") + " is already verified.");
        String otp = otp(remitter(b.getString("remitterId")).getString("mobile"));
        b.put(field, otp);
        return ok("OTP sent " + purpose + ": " + otp);
    }

    private JSONObject beneficiaryVerify(JSONObject m) throws JSONException {
        JSONObject b = beneficiary(m);
        String otp = need(m, "otp");
        if (b.getString("status").equals("1")) return ok("Beneficiary " + b.getString("name") + " is already verified.");
        if (!otp.equals(b.optString("otp"))) throw new Bad("Wrong OTP.");
        b.put("status", "1").put("otp", "");
        return ok("Beneficiary " + b.getString("name") + " verified.");
    }

    private JSONObject deleteBeneficiary(JSONObject m) throws JSONException {
        JSONObject b = beneficiary(m);
        String otp = need(m, "otp");
        if (b.optString("deleteOtp").isEmpty() || !otp.equals(b.optString("deleteOtp"))) throw new Bad("Wrong OTP.");
        beneficiaries.remove(b);
        return ok("Beneficiary " + b.getString("name") + " deleted.");
    }

    private JSONObject accountValidation(JSONObject u, JSONObject m) throws JSONException {
        JSONObject r = find(remitters, "mobile", need(m, "remitterMobile"));
        String account = need(m, "accountNumber"), ifsc = need(m, "ifscCode");
        if (r == null) throw new Bad("Remitter " + s(m, "remitterMobile") + " is not registered.");
        double fee = 3;
        enough(u, UT, fee);
        String holder = "A/C holder";
        for (JSONObject b : where(beneficiaries, "remitterId", r.getString("id"))) {
            if (b.getString("account").equals(account)) holder = b.getString("name");
        }
        addBal(u, UT, -fee);
        addLedger(u, UT, "Account Validation", "Success", "DEBIT", "Account Validation", fee, account, now());
        return withBal(ok("Account " + account + " (" + ifsc.toUpperCase(Locale.ROOT) + ") is valid: " + holder
                + ". Fee Rs " + money(fee) + " charged."), u);
    }

    private JSONObject moneyTransfer(JSONObject u, JSONObject m) throws JSONException {
        JSONObject r = find(remitters, "mobile", need(m, "remitterMobile"));
        if (r == null || !r.optBoolean("verified")) throw new Bad("Remitter " + s(m, "remitterMobile") + " is not registered.");
        m.put("remitterId", r.getString("id"));
        JSONObject b = beneficiary(m);
        double amount = amount(m);
        if (!b.getString("status").equals("1")) throw new Bad("Beneficiary " + b.getString("name") + " is not verified.");
        if (amount > 25000) throw new Bad("At most Rs 25000.00 per transfer.");
        enough(u, UT, amount);
        JSONObject op = o("operatorId", "0", "operatorName", "Money Transfer", "serviceName", "MONEY TRANSFER");
        JSONObject rc = recharge(id(), u, op, b.getString("account"), amount, "Success", now());
        b.put("last_success_date", date(now())).put("last_success_name", b.getString("name")).put("last_success_imps", rc.getString("operatorNumber"));
        return withBal(ok("Rs " + money(amount) + " sent to " + b.getString("name") + " (A/C " + b.getString("account") + "). IMPS ref: "
                + rc.getString("operatorNumber")), u);
    }

    // ---------------------------------------------------------------- UPI add money

    private JSONObject upiToken(JSONObject u, JSONObject m) throws JSONException {
        double amount = amount(m);
        String orderId = "ORD" + id();
        upiOrders.add(o("orderId", orderId, "userId", id(u), "amount", round(amount), "status", "Pending"));
        return withBal(ok("Order " + orderId + " created for Rs " + money(amount) + "."), u).put("OrderId", orderId);
    }

    private JSONObject upiResponse(JSONObject u, JSONObject m) throws JSONException {
        JSONObject order = find(upiOrders, "orderId", need(m, "tokenId"));
        String status = need(m, "paymentStatus");
        if (order == null || !order.getString("userId").equals(id(u))) throw new Bad("Unknown order " + s(m, "tokenId") + ".");
        if (!order.getString("status").equals("Pending")) throw new Bad("Order " + order.getString("orderId") + " is already " + order.getString("status") + ".");
        double amount = order.getDouble("amount");
        if (!s(m, "amount").isEmpty() && Math.abs(amount(m) - amount) > 0.001) throw new Bad("Amount does not match order " + order.getString("orderId") + ".");
        order.put("referenceNumber", s(m, "referenceNumber")).put("responseString", s(m, "responseString"));
        if (!status.equals("Success")) {
            if (status.equals("Failure")) order.put("status", "Failure");
            throw new Bad("Payment " + status + "; nothing was added.");
        }
        order.put("status", "Success");
        addBal(u, RC, amount);
        addLedger(u, RC, "UPI " + s(m, "referenceNumber"), "Success", "CREDIT", "Add Money", amount, u.getString("mobileNumber"), now());
        notify(id(u), "Rs " + money(amount) + " added to your wallet by UPI.", now());
        return withBal(ok("Rs " + money(amount) + " added to your wallet."), u);
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject newUser(String userId, String type, String mobile, String password, String company, String parentId,
                               String commissionType, long t) throws JSONException {
        JSONObject u = o("userId", userId, "userType", type, "mobileNumber", mobile, "password", password, "companyName", company,
                "parentId", parentId, "commissionType", commissionType, "outletId", "0", "status", "Active", "t", t, "seq", ++seq,
                "currentBalance", 0.0, "utilityBalance", 0.0, "due", 0.0, "lastName", "", "address", "", "pincode", "",
                "emailId", "", "panNumber", "", "alternateNumber", "0", "stateId", "1", "cityId", "1",
                "authoKey", Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong()),
                "tokenNumber", String.valueOf(100000000 + rnd.nextInt(900000000)), "otp", "", "otpAttempt", 0);
        users.put(userId, u);
        return u;
    }

    private void notify(String userId, String text, long t) throws JSONException {
        notifications.add(o("notificationId", id(), "userId", userId, "notification", text, "t", t, "seq", ++seq));
    }

    private JSONObject listed(JSONObject u, String key, List<JSONObject> rows, JSONObject m, boolean paged, Row f) throws JSONException {
        List<JSONObject> p = page(sorted(rows), m, paged);
        if (p.isEmpty()) throw new Bad("No record found.");
        JSONArray a = new JSONArray();
        for (JSONObject r : p) a.put(f.map(r));
        return withBal(ok(p.size() + " record(s) found."), u).put(key, a);
    }

    private static List<JSONObject> page(List<JSONObject> rows, JSONObject m, boolean paged) {
        if (!paged) return rows;
        String idx = s(m, "index");
        if (!idx.isEmpty() && !idx.matches("[0-9]{1,6}")) throw new Bad("Invalid index " + idx + ".");
        int from = idx.isEmpty() ? 0 : Integer.parseInt(idx) * PAGE;
        return from >= rows.size() ? Collections.<JSONObject>emptyList() : rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    private static List<JSONObject> sorted(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.sort(out, (a, b) -> a.optLong("t") != b.optLong("t") ? Long.compare(b.optLong("t"), a.optLong("t"))
                : Long.compare(b.optLong("seq"), a.optLong("seq")));
        return out;
    }

    private static long[] range(JSONObject m) {
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        f.setLenient(false);
        try {
            long from = s(m, "fromDate").isEmpty() ? Long.MIN_VALUE : f.parse(s(m, "fromDate")).getTime() / 1000;
            long to = s(m, "toDate").isEmpty() ? Long.MAX_VALUE : f.parse(s(m, "toDate")).getTime() / 1000 + 86399;
            if (from > to) throw new Bad("From date is after to date.");
            return new long[]{from, to};
        } catch (ParseException e) {
            throw new Bad("Dates must be dd-MM-yyyy.");
        }
    }

    private static boolean in(JSONObject r, long[] range) {
        return range == null || (r.optLong("t") >= range[0] && r.optLong("t") <= range[1]);
    }

    private static String wallet(JSONObject m) {
        return s(m, "requestFor").equalsIgnoreCase(UT) ? UT : RC;
    }

    private static String walletOf(JSONObject op) throws JSONException {
        String s = op.getString("serviceName");
        return UTILITY_SERVICES.contains(s) || s.equals("MONEY TRANSFER") ? UT : RC;
    }

    private JSONObject operator(String id) {
        JSONObject op = find(operators, "operatorId", id);
        if (op == null) throw new Bad("Unknown operator " + id + ".");
        return op;
    }

    private JSONObject utilityOperator(String id) throws JSONException {
        JSONObject op = operator(id);
        if (!UTILITY_SERVICES.contains(op.getString("serviceName"))) throw new Bad(op.getString("operatorName") + " is not a bill operator.");
        return op;
    }

    private JSONObject member(JSONObject u, String mobile) throws JSONException {
        for (JSONObject x : members(u, null)) if (x.getString("mobileNumber").equals(mobile)) return x;
        throw new Bad("No member with mobile number " + mobile + " is registered under you.");
    }

    private JSONObject byMobile(String mobile) {
        return find(new ArrayList<>(users.values()), "mobileNumber", mobile);
    }

    private String name(String userId) throws JSONException {
        JSONObject u = users.get(userId);
        return u == null ? "Admin" : u.getString("companyName");
    }

    private static boolean isAdmin(JSONObject u) {
        return "Admin".equals(u.optString("userType"));
    }

    private static String id(JSONObject u) {
        return u.optString("userId");
    }

    private String id() {
        return String.valueOf(++nextId);
    }

    /** A new OTP, also printed as the SMS that would bring it to that mobile number. */
    private String otp(String mobile) {
        String otp = String.valueOf(100000 + rnd.nextInt(900000));
        System.out.println("SMS to " + mobile + ": OTP " + otp);
        return otp;
    }

    private static double bal(JSONObject u, String wallet) {
        return u.optDouble(wallet.equals(UT) ? "utilityBalance" : "currentBalance", 0);
    }

    private static void setBal(JSONObject u, String wallet, double v) throws JSONException {
        u.put(wallet.equals(UT) ? "utilityBalance" : "currentBalance", round(v));
    }

    private static void addBal(JSONObject u, String wallet, double delta) throws JSONException {
        setBal(u, wallet, bal(u, wallet) + delta);
    }

    private static void enough(JSONObject u, String wallet, double amount) {
        if (amount > bal(u, wallet) + 0.001) {
            throw new Bad("Insufficient " + (wallet.equals(UT) ? "utility" : "main") + " balance: Rs " + money(bal(u, wallet)) + " available.");
        }
    }

    private static JSONObject withBal(JSONObject r, JSONObject u) throws JSONException {
        return r.put("currentBalance", money(bal(u, RC))).put("utilityBalance", money(bal(u, UT)));
    }

    private static double amount(JSONObject m) {
        String v = need(m, "amount");
        try {
            double d = Double.parseDouble(v);
            if (d > 0 && d < 1e8) return round(d);
        } catch (NumberFormatException ignored) {
        }
        throw new Bad("Invalid amount " + v + ".");
    }

    private static double percent(JSONObject m) {
        String v = s(m, "commission");
        try {
            double d = v.isEmpty() ? 0 : Double.parseDouble(v);
            if (d >= 0 && d <= 100) return d;
        } catch (NumberFormatException ignored) {
        }
        throw new Bad("Invalid commission " + v + ".");
    }

    private static String mobile10(String v) {
        if (!v.matches("[0-9]{10}")) throw new Bad("Mobile number must be 10 digits.");
        return v;
    }

    static String s(JSONObject m, String key) {
        Object v = m.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
    }

    private static String need(JSONObject m, String key) {
        String v = s(m, key);
        if (v.isEmpty()) throw new Bad("Missing required field: " + key + ".");
        return v;
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static int hash(String s) {
        return (s.hashCode() & 0x7fffffff);
    }

    private static String date(long t) {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(new java.util.Date(t * 1000));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean contains(JSONArray a, String v) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(v)) return true;
        return false;
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject r : rows) if (value != null && value.equals(r.optString(key, null))) return r;
        return null;
    }

    private static List<JSONObject> where(List<JSONObject> rows, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) if (value.equals(r.optString(key, null))) out.add(r);
        return out;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(new JSONObject(a.getJSONObject(i).toString()));
        return out;
    }

    static JSONObject o(Object... kv) throws JSONException {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private static JSONObject pick(JSONObject r, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            int eq = k.indexOf('=');
            Object v = r.opt(eq < 0 ? k : k.substring(eq + 1));
            out.put(eq < 0 ? k : k.substring(0, eq), v == null || v == JSONObject.NULL ? "" : v instanceof Double ? money((Double) v) : String.valueOf(v));
        }
        return out;
    }

    static JSONObject ok(String message) throws JSONException {
        return o("response", "Success", "Message", message);
    }

    static JSONObject fail(String message) throws JSONException {
        return o("response", "Fail", "Message", message);
    }

    static JSONObject wrap(JSONObject multi) throws JSONException {
        return new JSONObject().put("Multi", multi);
    }
}
