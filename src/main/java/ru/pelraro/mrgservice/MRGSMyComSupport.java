/*
 * Holds the support module's process-wide settings in one static instance that the rest of the
 * module reads. init builds it from a project id and a server address, and those two stay fixed.
 * The optional values are plain mutable fields: the custom user id, widget theme, credentials,
 * branch and support version. They are read when a support screen opens, so they take effect only
 * if set after init and before that open. Credential turns one network sign-in into an MRGSMap for
 * the auth request body.
 */
package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.support.internal.common.SupportVersion;

/**
 * The support module's set-up: the host app creates it once with its project id and the support
 * server's address, then gives the optional values. The support version starts AUTO and keeps what
 * is set for later opens in this process.
 */
public class MRGSMyComSupport {

    public enum WidgetTheme {
        LIGHT, DARK, SYSTEM
    }

    /**
     * A social network sign-in of the user, sent to the support server.
     */
    public static class Credential {
        private final String network;
        private final String token;

        public Credential(@NonNull String network, @NonNull String token) {
            this.network = network;
            this.token = token;
        }

        @NonNull
        public MRGSMap toMRGSMap() {
            // Keys are network and token, one map per credential, so a list of credentials becomes
            // a list of these maps in the request.
            MRGSMap map = new MRGSMap();
            map.put("network", network);
            map.put("token", token);
            return map;
        }
    }

    /**
     * Null until init runs; readers such as MyGamesSupportApi.server and SupportFragmentV1
     * dereference it directly, so init must come first.
     */
    private static MRGSMyComSupport instance;

    private final String projectId;
    private final String serverUrl;
    /**
     * Null by default; SupportFragmentV1 prefers it over the current user id only when it is
     * non-empty.
     */
    private String customUserId;
    private WidgetTheme widgetTheme = WidgetTheme.SYSTEM;
    private List<Credential> authentications = new ArrayList<>();
    /**
     * An empty branch, like this default, counts as no branch in SupportFragmentV2.onLogin, so no
     * extra header is sent.
     */
    private String supportBranch = "";
    private SupportVersion supportVersion = SupportVersion.AUTO;

    private MRGSMyComSupport(String projectId, String serverUrl) {
        this.projectId = projectId;
        this.serverUrl = serverUrl;
    }

    @NonNull
    public static MRGSMyComSupport init(@NonNull String projectId, @NonNull String serverUrl) {
        // Each call replaces the singleton, so every optional value goes back to its default;
        // after an open leaves supportVersion at V2, init("p1", url) starts again at AUTO.
        instance = new MRGSMyComSupport(projectId, serverUrl);
        return instance;
    }

    public static MRGSMyComSupport getMyComSupport() {
        return instance;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getCustomUserId() {
        return customUserId;
    }

    public void setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
    }

    @NonNull
    public WidgetTheme getWidgetTheme() {
        return widgetTheme;
    }

    public void setWidgetTheme(@NonNull WidgetTheme widgetTheme) {
        this.widgetTheme = widgetTheme;
    }

    @NonNull
    public List<Credential> getAuthentications() {
        return authentications;
    }

    public void setAuthentications(@NonNull List<Credential> authentications) {
        // Keeps the caller's list object itself, so later edits to that list are seen by the next
        // open.
        this.authentications = authentications;
    }

    @NonNull
    public String getSupportBranch() {
        return supportBranch;
    }

    public void setSupportBranch(@NonNull String supportBranch) {
        this.supportBranch = supportBranch;
    }

    @NonNull
    public SupportVersion getSupportVersion() {
        return supportVersion;
    }

    public void setSupportVersion(@NonNull SupportVersion supportVersion) {
        this.supportVersion = supportVersion;
    }
}
