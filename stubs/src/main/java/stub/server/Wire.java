// Stand-in for the app's server (its REST API can't be had): wire formats shared by the handlers.
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** JSON and the time forms the app writes and reads (MmcTimeUtils and the survey/annotation ISO form). */
final class Wire {
    static final ObjectMapper JSON = new ObjectMapper();
    /** DateTime, as MmcTimeUtils renders it: 20201231T235959Z (UTC). */
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);
    /** LocalDate, as MmcTimeUtils renders it: 20201231. */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Survey answers and annotations: 2020-12-31T23:59:59.000Z. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private Wire() {
    }

    static ObjectNode obj() {
        return JSON.createObjectNode();
    }

    static ArrayNode arr() {
        return JSON.createArrayNode();
    }

    static String ts(Instant when) {
        return TS.format(when);
    }

    /** Reads a DateTime string; anything unreadable counts as the epoch (as the app's own fallback does). */
    static Instant parseTs(String text) {
        try {
            return Instant.from(TS.parse(text));
        } catch (RuntimeException e) {
            return Instant.EPOCH;
        }
    }

    static Instant parseTs(JsonNode node) {
        return node == null || node.isNull() ? Instant.EPOCH : parseTs(node.asText());
    }

    /**
     * One end of a range query parameter: a day (yyyyMMdd or yyyy-MM-dd; its start, or with endOfDay the
     * start of the next day) or a DateTime.
     */
    static Instant parseBound(String text, boolean endOfDay) {
        String t = text.trim();
        if (t.matches("\\d{8}|\\d{4}-\\d{2}-\\d{2}")) {
            LocalDate day = LocalDate.parse(t.replace("-", ""), DAY);
            return (endOfDay ? day.plusDays(1) : day).atStartOfDay(ZoneOffset.UTC).toInstant();
        }
        return parseTs(t);
    }

    /** [from, to) of a range "a,b" or "a" (open end). */
    static Instant[] range(String r) {
        if (r == null || r.isEmpty()) return new Instant[]{Instant.EPOCH, Instant.MAX};
        String[] parts = r.split(",");
        return new Instant[]{parseBound(parts[0], false), parts.length > 1 ? parseBound(parts[1], true) : Instant.MAX};
    }

    /** The body of an error reply, in the shape of the app's MmcAppError. */
    static ObjectNode error(String level, String title, String description) {
        return obj().put("level", level).put("title", title).put("description", description).put("logId", 0);
    }
}
