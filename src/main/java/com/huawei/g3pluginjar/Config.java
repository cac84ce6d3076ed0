package com.huawei.g3pluginjar;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 插件配置: 类路径上的 com/huawei/g3pluginjar/config.properties (UTF-8), 只读取一次。
 */
public class Config {
    private static Properties properties;

    public static synchronized String getValue(String key) {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = Config.class.getResourceAsStream("config.properties")) {
                if (in != null) {
                    properties.load(new InputStreamReader(in, "UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return properties.getProperty(key, "");
    }
}
