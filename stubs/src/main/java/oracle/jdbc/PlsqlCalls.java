/*
 * Part of the database stand-in: the out values of PL/SQL calls. A block given with out parameters is answered by the
 * seed's STANDIN_CALLS: the first row whose CALL_TEXT the block contains runs its ANSWER query, whose ?1, ?2, ... take
 * the block's in binds in order; the columns of the answer's first row are the out values, in the order of the out
 * parameters. A block that no row answers gets no out values (NULL).
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class PlsqlCalls {
    private PlsqlCalls() {
    }

    static Map<Integer, Object> answer(Connection h2, String block, Map<Integer, Object> binds, Set<Integer> outs)
        throws SQLException {
        String answer = null;
        try (Statement s = h2.createStatement(); ResultSet rs = s.executeQuery("select call_text, answer from standin_calls")) {
            while (answer == null && rs.next()) {
                if (block.toUpperCase(Locale.ROOT).contains(rs.getString(1).toUpperCase(Locale.ROOT))) {
                    answer = rs.getString(2);
                }
            }
        }
        Map<Integer, Object> values = new HashMap<>();
        if (answer != null) {
            List<Object> ins = new ArrayList<>();
            binds.forEach((i, v) -> {
                if (!outs.contains(i)) {
                    ins.add(v);
                }
            });
            try (PreparedStatement ps = h2.prepareStatement(answer)) {
                for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++) {
                    ps.setObject(i, ins.get(i - 1));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    boolean row = rs.next();
                    int column = 1;
                    for (Integer out : outs) {
                        values.put(out, row ? rs.getObject(column++) : null);
                    }
                }
            }
        }
        return values;
    }

    /** The (not null) out value as the getter's type. */
    static Object as(Object value, Class<?> type) {
        if (type.isInstance(value) || type == Object.class) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        Number n = (Number) value;
        return type == long.class ? (Object) n.longValue() : type == double.class ? (Object) n.doubleValue() : (Object) n.intValue();
    }
}
