// Stand-in for Spotify App Remote's connection parameters (see SpotifyAppRemote); with no Spotify
// app to connect to, they carry nothing.
package com.spotify.android.appremote.api;

public class ConnectionParams {
    private ConnectionParams() {
    }

    public static class Builder {
        public Builder(String clientId) {
        }

        public Builder setRedirectUri(String redirectUri) {
            return this;
        }

        public Builder showAuthView(boolean show) {
            return this;
        }

        public ConnectionParams build() {
            return new ConnectionParams();
        }
    }
}
