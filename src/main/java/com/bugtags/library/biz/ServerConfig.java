package com.bugtags.library.biz;

public class ServerConfig {
    /**
     * The report server. Its host is a setting, the system property bugtags.host (e.g.
     * http://localhost:8090 for the stand-in server in stubs/reportserver).
     */
    public enum Environment {
        PRODUCTION;

        public String getHost() {
            return System.getProperty("bugtags.host", "");
        }
    }
}
