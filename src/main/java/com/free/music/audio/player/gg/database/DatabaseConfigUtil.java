/*
 * Command-line tool that writes an ORMLite table config file for TabStrat into the raw resource
 * directory found from the current working directory.
 */
package com.free.music.audio.player.gg.database;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil  {

    private static final String PATH = ".";
    private static final String CONFIG_NAME = "ormlite_config.txt";
    private static final Class<?>[] classes = new Class[]{TabStrat.class};


    public static void main(String[] args) throws SQLException, IOException {
        try {
            // findRawDir starts its search at the working directory, so the tool must be run from
            // the project folder.
            File resDir = findRawDir(new File(PATH));
            File configFile = new File(resDir, CONFIG_NAME);
            writeConfigFile(configFile, classes);
        } catch (Exception ex) {
            throw ex;
        }
    }
}
