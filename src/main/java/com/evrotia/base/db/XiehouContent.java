/*
 * Holds the SQLite schema text for the face table, as static strings that XiehouDatabase runs when
 * it creates or upgrades the database. The column names are shared constants. The create-index
 * statement picks its column by position from getIndexColumns, so that array's order matters.
 */
package com.evrotia.base.db;

public class XiehouContent {

    public static class FaceTable {

        public static final String TABLE_NAME = "t_face";

        public static class Columns {
            public static final String ID = "_id";
            public static final String FACE_URI = "face_uri";
            public static final String FACE_UBB = "face_ubb";
            public static final String FACE_ORDER = "face_order";
        }

        /**
         * Returns "CREATE TABLE t_face( _id INTEGER PRIMARY KEY, face_uri TEXT UNIQUE NOT NULL,
         * face_ubb TEXT, face_order INT DEFAULT 0 );". The UNIQUE constraint makes an insert of a
         * face_uri that already exists fail.
         */
        public static String getCreateSQL() {
            return new StringBuilder().append("CREATE TABLE ").append(TABLE_NAME).append("( ")
                    .append(Columns.ID).append(" INTEGER PRIMARY KEY, ")
                    .append(Columns.FACE_URI).append(" TEXT UNIQUE NOT NULL, ")
                    .append(Columns.FACE_UBB).append(" TEXT, ")
                    .append(Columns.FACE_ORDER).append(" INT DEFAULT 0 );").toString();
        }

        /**
         * There is no IF EXISTS clause, so this statement throws when t_face is absent.
         */
        public static String getDropSQL() {
            return new StringBuilder().append("DROP TABLE ").append(TABLE_NAME).toString();
        }

        public static String[] getIndexColumns() {
            return new String[] {
                    Columns.ID, Columns.FACE_URI, Columns.FACE_UBB, Columns.FACE_ORDER
            };
        }

        /**
         * Index position 1 is FACE_URI, which gives "CREATE INDEX t_face_idx ON t_face ( face_uri
         * );". Reordering getIndexColumns would change the indexed column.
         */
        public static String getCreateIndexSQL() {
            return new StringBuilder().append("CREATE INDEX ").append(TABLE_NAME).append("_idx ON ")
                    .append(TABLE_NAME).append(" ( ").append(getIndexColumns()[1]).append(" );")
                    .toString();
        }
    }

}
