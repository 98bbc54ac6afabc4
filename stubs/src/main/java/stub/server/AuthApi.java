// Stand-in for the app's server (its REST API can't be had): login, logout, password and PIN change.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/** auth/login, auth/logout, accounts/password/change, accounts/pin/change. */
final class AuthApi extends Api {

    AuthApi(State state) {
        super(state);
    }

    @Override
    Object serve(Req r) throws IOException {
        if (r.is("POST", "auth/login")) return login(r.body());
        if (r.is("POST", "auth/logout")) {
            r.session(true);
            state.sessions.remove(r.ex.getRequestHeaders().getFirst("Authorization").substring(7).trim());
            return null;
        }
        if (r.is("PUT", "accounts/password/change")) return change(r, "STANDARD");
        if (r.is("PUT", "accounts/pin/change")) return change(r, "RESTRICTED");
        throw r.notFound();
    }

    /**
     * {"uid","password","client"} → {"sessionType","action","token"}; wrong credentials get 400 with
     * the invalid-credentials error (401 stays for a missing or dead token).
     */
    private Object login(JsonNode body) {
        State.Account a = state.byLogin(body.path("uid").asText());
        if (a == null || !a.data.path("password").asText().equals(body.path("password").asText())) {
            throw new Fail(400, "Invalid credentials: the identifier or the password is wrong");
        }
        String action = a.data.path("action").asText("DEFAULT");
        String token = state.newToken();
        state.sessions.put(token, new State.Session(a, "CHANGE_PASSWORD".equals(action)));
        return Wire.obj().put("sessionType", a.data.path("sessionType").asText("STANDARD"))
                .put("action", action).put("token", token);
    }

    /**
     * {"oldPassword","newPassword"}: the password of a STANDARD account, the PIN of a RESTRICTED one.
     * The new secret replaces the old, a pending CHANGE_PASSWORD is cleared, and the account's sessions end.
     */
    private Object change(Req r, String sessionType) throws IOException {
        State.Account a = r.session(true).account;
        if (!sessionType.equals(a.data.path("sessionType").asText("STANDARD"))) {
            throw new Fail(403, "This account has no " + ("STANDARD".equals(sessionType) ? "password" : "PIN") + " to change here");
        }
        JsonNode body = r.body();
        String newSecret = body.path("newPassword").asText("");
        if (!a.data.path("password").asText().equals(body.path("oldPassword").asText())) throw new Fail(400, "The old secret is wrong");
        boolean pin = "RESTRICTED".equals(sessionType);
        if (pin ? !newSecret.matches("\\d{4,}") : newSecret.length() < 8) {
            throw new Fail(400, pin ? "A PIN has 4 digits or more" : "A password has 8 characters or more");
        }
        if (newSecret.equals(body.path("oldPassword").asText())) throw new Fail(400, "The new secret must differ from the old one");
        a.data.put("password", newSecret).put("action", "DEFAULT");
        state.sessions.values().removeIf(s -> s.account == a);
        return null;
    }
}
