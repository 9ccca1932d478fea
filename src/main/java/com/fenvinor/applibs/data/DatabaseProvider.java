package com.fenvinor.applibs.data;

import com.fenvinor.applibs.entity.model.simplecolor.BrightDatabaseModel;

public class DatabaseProvider {
    private static org.a.a_2.a_3 instance;

    /**
     * Built on the first call and cached; every later call returns the same object.
     */
    public static org.a.a_2.a_3 getDatabase() {
        if (DatabaseProvider.instance == null) {
            DatabaseProvider.instance = new org.a.a_2.a_3().a("HDDatabase.db").a(6).a(new org.a.a_2.b_2() {
                @Override
                public void a(final org.a.a_2 dbManager) {
                    dbManager.b().enableWriteAheadLogging();
                }
            }).a(new org.a.a_2.c_2() {
                @Override
                public void a(final org.a.a_2 dbManager, final int oldVersion, final int newVersion) {
                    // Only BrightDatabaseModel is passed here. A failure is printed and the
                    // upgrade callback still returns normally.
                    try {
                        dbManager.b(BrightDatabaseModel.class);
                    } catch (final org.a.c.b_2 e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return DatabaseProvider.instance;
    }
}
