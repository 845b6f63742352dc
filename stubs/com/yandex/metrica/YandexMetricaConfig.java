// Stand-in for Yandex AppMetrica (com.yandex.metrica): see YandexMetrica.
package com.yandex.metrica;

public final class YandexMetricaConfig {
    final String apiKey;
    final boolean logs;

    private YandexMetricaConfig(String apiKey, boolean logs) {
        this.apiKey = apiKey;
        this.logs = logs;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey, false);
    }

    public static final class Builder {
        private final String apiKey;
        private final boolean logs;

        private Builder(String apiKey, boolean logs) {
            this.apiKey = apiKey;
            this.logs = logs;
        }

        /**
         * Only the returned builder has logs on, while AppMetrica's builder sets them on itself.
         */
        public Builder withLogs() {
            return new Builder(apiKey, true);
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey, logs);
        }
    }
}
