package com.mirabex.stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the station's account services (sign-up, sign-in, account deletion and the
 * registration form), which can't be had here. Part of StationServer: it keeps its users in
 * memory and computes every answer from the forms it receives. A sign-in succeeds only for a
 * user who signed up with it.
 */
class AccountService {

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    AccountService(StationServer server) {
        server.setHandler("/user/register", this::register);
        server.setHandler("/appconnect/api/v1/authorization", this::authorize);
        server.setHandler("/appconnect/api/v1/delete_account", this::deleteAccount);
        server.setHandler("/registration", this::registration);
    }

    /** The sign-up page (GET) and its form (POST email, password). */
    private synchronized StationServer.Response register(StationServer.Request request) {
        Map<String, String> form = StationServer.fields(request.body);
        String email = form.get("email");
        String password = form.get("password");
        if (!"POST".equals(request.method)) {
            return new StationServer.Response(200, "<html><body><form method=\"post\">"
                    + "<input name=\"email\"><input name=\"password\" type=\"password\">"
                    + "<button>Register</button></form></body></html>");
        }
        if (isEmpty(email) || isEmpty(password) || passwords.containsKey(email)) {
            return new StationServer.Response(400, "<html><body>Not registered</body></html>");
        }
        passwords.put(email, password);
        return new StationServer.Response(200, "<html><body>Registered " + email + "</body></html>");
    }

    /** Sign-in (email, password): a new token, or 401. */
    private synchronized StationServer.Response authorize(StationServer.Request request) {
        Map<String, String> form = StationServer.fields(request.body);
        String email = form.get("email");
        if (email == null || !passwords.containsKey(email) || !passwords.get(email).equals(form.get("password"))) {
            return new StationServer.Response(401, "{\"error\":\"wrong email or password\"}");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        return new StationServer.Response(200, "{\"data\":{\"token\":\"" + token + "\"}}");
    }

    /** Deletes the account the token belongs to when the password is that account's. */
    private synchronized StationServer.Response deleteAccount(StationServer.Request request) {
        Map<String, String> form = StationServer.fields(request.body);
        String email = tokens.get(form.get("token"));
        if (email == null || !passwords.get(email).equals(form.get("password"))) {
            return new StationServer.Response(200, "{\"data\":{\"status\":\"denied\"}}");
        }
        passwords.remove(email);
        tokens.values().removeIf(email::equals);
        return new StationServer.Response(200, "{\"data\":{\"status\":\"ok\"}}");
    }

    /** The registration form: accepted (result_code 1) when it has fields and none is empty. */
    private StationServer.Response registration(StationServer.Request request) {
        Map<String, String> form = StationServer.fields(request.body);
        boolean complete = !form.isEmpty() && !form.containsValue("");
        return new StationServer.Response(200, "{\"result_code\":" + (complete ? 1 : 0) + "}");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
