/*
 * Builds SQL statement text with double-quoted identifiers and ? placeholders; values are bound
 * separately. The append helpers extend the caller's StringBuilder and return it for chaining. The
 * build methods assemble whole INSERT, DELETE and UPDATE statements from those helpers.
 */
package quanodor;

public class SqlUtils {

    public static StringBuilder appendQuoted(StringBuilder sb, String columnName) {
        sb.append("\"").append(columnName).append("\"");
        return sb;
    }

    public static StringBuilder appendQualified(StringBuilder sb, String tableName, String columnName) {
        sb.append(tableName).append(".\"").append(columnName).append("\"");
        return sb;
    }

    public static StringBuilder appendQuotedList(StringBuilder sb, String[] columns) {
        int n = columns.length;
        for (int i = 0; i < n; i++) {
            sb.append("\"").append(columns[i]).append("\"");
            if (i < n - 1) {
                sb.append(",");
            }
        }
        return sb;
    }

    /**
     * A count of 0 or less appends nothing, and a count of 3 gives "?,?,?".
     */
    public static StringBuilder appendPlaceholders(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            if (i < count - 1) {
                sb.append("?,");
            } else {
                sb.append("?");
            }
        }
        return sb;
    }

    public static StringBuilder appendAssignments(StringBuilder sb, String[] columns) {
        for (int i = 0; i < columns.length; i++) {
            appendQuoted(sb, columns[i]).append("=?");
            if (i < columns.length - 1) {
                sb.append(",");
            }
        }
        return sb;
    }

    public static StringBuilder appendQualifiedAssignments(StringBuilder sb, String tableName, String[] columns) {
        for (int i = 0; i < columns.length; i++) {
            appendQualified(sb, tableName, columns[i]).append("=?");
            if (i < columns.length - 1) {
                sb.append(",");
            }
        }
        return sb;
    }

    public static String buildInsert(String prefix, String tableName, String[] columns) {
        StringBuilder sb = new StringBuilder(prefix);
        // The prefix is copied as given, so it must carry its own trailing space; for example,
        // "INSERT INTO " with columns a and b gives INSERT INTO "t" ("a","b") VALUES (?,?).
        sb.append("\"").append(tableName).append("\"");
        sb.append(" (");
        appendQuotedList(sb, columns);
        sb.append(") VALUES (");
        appendPlaceholders(sb, columns.length);
        sb.append(")");
        return sb.toString();
    }

    public static String buildDelete(String tableName, String[] whereColumns) {
        // The table name is quoted once up front, so the FROM clause and every qualified WHERE
        // column reuse it, as in DELETE FROM "t" WHERE "t"."id"=?.
        tableName = "\"" + tableName + "\"";
        StringBuilder sb = new StringBuilder("DELETE FROM ");
        sb.append(tableName);
        if (whereColumns != null && whereColumns.length > 0) {
            sb.append(" WHERE ");
            appendQualifiedAssignments(sb, tableName, whereColumns);
        }
        return sb.toString();
    }

    public static String buildUpdate(String tableName, String[] setColumns, String[] whereColumns) {
        // For example, set columns {a, b} and where column {id} give UPDATE "t" SET "a"=?,"b"=?
        // WHERE "t"."id"=?; a null or empty where list leaves out the WHERE clause.
        tableName = "\"" + tableName + "\"";
        StringBuilder sb = new StringBuilder("UPDATE ");
        sb.append(tableName).append(" SET ");
        appendAssignments(sb, setColumns);
        if (whereColumns != null && whereColumns.length > 0) {
            sb.append(" WHERE ");
            appendQualifiedAssignments(sb, tableName, whereColumns);
        }
        return sb.toString();
    }
}
