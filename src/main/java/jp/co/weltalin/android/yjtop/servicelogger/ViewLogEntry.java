package jp.co.weltalin.android.yjtop.servicelogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A row's view log: its links by the part of the row they log (the first is the row's main link). */
public final class ViewLogEntry {

    private final LinkedHashMap<String, LinkLog> params = new LinkedHashMap<>();

    public ViewLogEntry(Map<String, LinkLog> params) {
        this.params.putAll(params);
    }

    public static ViewLogEntry of(LinkLog main) {
        return new ViewLogEntry(Map.of("main", main));
    }

    public List<LinkLog> getParams() {
        return new ArrayList<>(params.values());
    }

    /** The link of a part, {@link LinkLog#EMPTY} for a part it does not log. */
    public LinkLog getParam(String key) {
        LinkLog param = params.get(key);
        return param != null ? param : LinkLog.EMPTY;
    }

    public LinkLog getMainParam() {
        return params.isEmpty() ? LinkLog.EMPTY : params.values().iterator().next();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ViewLogEntry && ((ViewLogEntry) o).params.equals(params);
    }

    @Override
    public int hashCode() {
        return params.hashCode();
    }
}
