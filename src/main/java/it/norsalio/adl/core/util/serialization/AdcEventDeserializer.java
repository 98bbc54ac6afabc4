/*
 * Builds an AdcEvent from a JSON tree in three passes: user identity and timestamp, then one facts
 * list per known type from the "eventsCount" object, then the individual entries of the "facts"
 * array. Each fact is appended to the list that event.getFacts returns for its type. Type keys
 * that AdcFact.Type.fromKey does not recognise are logged through Timber and skipped, so one
 * unknown key does not abort the whole parse. The constructors only forward the handled type to
 * StdDeserializer.
 */
package it.norsalio.adl.core.util.serialization;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;

import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.adl.core.engine.model.AdcFact;
import it.norsalio.adl.core.engine.model.AdcFactsArrayList;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.mmc.core.util.time.MmcTimeUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AdcEventDeserializer extends StdDeserializer<AdcEvent> {


    protected AdcEventDeserializer(Class<?> vc) {
        super(vc);
    }

    protected AdcEventDeserializer(JavaType valueType) {
        super(valueType);
    }

    protected AdcEventDeserializer(StdDeserializer<?> src) {
        super(src);
    }

    public AdcEventDeserializer() {
        this(AdcEvent.class);
    }

    @Override
    public AdcEvent deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException {

        // The whole value is read into a tree so fields can be picked in any order. JsonNode.get
        // returns null for a missing field, so a missing "lastChange", "user", "registry" or
        // "eventsCount" surfaces as a NullPointerException rather than a Jackson error.
        JsonNode node = jp.getCodec().readTree(jp);


        DateTime date = MmcTimeUtils.parseDateTime(node.get("lastChange").asText());

        JsonNode userNode = node.get("user");
        long uid = userNode.get("uid").asLong();

        JsonNode registryNode = userNode.get("registry");

        String name = registryNode.get("name").asText();
        String surname = registryNode.get("surname").asText();
        // Built once here and handed to every facts list below; for example, name "X" and surname
        // "Y" give "X Y".
        String fullName = name + " " + surname;

        AdcEvent event = new AdcEvent(uid, name, surname, date);

        // "eventsCount" is an object mapping a type key to a count. Each recognised key creates
        // exactly one AdcFactsArrayList that carries that count.
        Iterator<Map.Entry<String, JsonNode>> evCnt = node.get("eventsCount").fields();

        while (evCnt.hasNext()) {
            Map.Entry<String, JsonNode> entry = evCnt.next();
            String key = entry.getKey();
            int count = entry.getValue().asInt();

            AdcFact.Type type = AdcFact.Type.fromKey(key);
            if (type != null) {
                AdcFactsArrayList factsArrayList = new AdcFactsArrayList(uid, fullName, type, count);
                event.addFacts(factsArrayList);
            } else {
                Timber.e("Unknown type key %s", key);
            }
        }

        // If "facts" is absent, get returns null, the cast of null succeeds, and the guard below
        // skips the loop. A present but non-array value throws ClassCastException.
        ArrayNode factsArrayNode = (ArrayNode) node.get("facts");

        if (factsArrayNode != null && factsArrayNode.size() > 0) {
            for (JsonNode cn : factsArrayNode) {
                long id = cn.get("id").asLong();
                DateTime when = MmcTimeUtils.parseDateTime(cn.get("when").asText());
                AdcFact.Type type = AdcFact.Type.fromKey(cn.get("type").asText());
                if (type != null) {
                    String value;
                    // Note values arrive as a JSON string with escaped quotes. The backslashes are
                    // stripped so org.json can parse the string, and only its "operatore" field is
                    // kept. If the text does not parse, or the key is missing (getString throws
                    // JSONException), the raw text is used instead.
                    if (type == AdcFact.Type.Note) {
                        String s = cn.get("value").asText().replace("\\", "");
                        try {
                            JSONObject j = new JSONObject(s);
                            value = j.getString("operatore");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            value = cn.get("value").asText();
                        }
                    } else {
                        value = cn.get("value").asText();
                    }
                    // Unlike the entity and operator fields below, "unit", "thresholdLvL" (capital
                    // L) and "thresholdValue" are read without a null check, so each fact must
                    // carry them.
                    String unit = cn.get("unit").asText();
                    AdcMeasure.Threshold.Level thresholdLvL = AdcMeasure.Threshold.Level.fromKey(cn.get("thresholdLvL").asText());
                    String thresholdValue = null;

                    // Empty text is stored as null rather than "", so consumers only need a null
                    // check.
                    if (!TextUtils.isEmpty(cn.get("thresholdValue").asText())) {
                        thresholdValue = cn.get("thresholdValue").asText();
                    }

                    // The entity and operator fields are optional. Both an absent field and an
                    // explicit JSON null leave the value null.
                    JsonNode entityIdNode = cn.get("entityId");
                    String entityId = null;
                    if (entityIdNode != null && entityIdNode.getNodeType() != JsonNodeType.NULL) {
                        entityId = entityIdNode.asText();
                    }

                    JsonNode entityTypeNode = cn.get("entityType");
                    String entityType = null;
                    if (entityTypeNode != null && entityTypeNode.getNodeType() != JsonNodeType.NULL) {
                        entityType = entityTypeNode.asText();
                    }

                    JsonNode operatorIdNode = cn.get("operatorId");
                    AdcFact.Operator operator = null;
                    if (operatorIdNode != null && operatorIdNode.getNodeType() != JsonNodeType.NULL) {
                        // The display name joins operatorName and operatorSurname with a space,
                        // the same way fullName is built for the user.
                        operator = new AdcFact.Operator(
                                cn.get("operatorId").asLong(),
                                cn.get("operatorName").asText() + " " + cn.get("operatorSurname").asText());
                    }

                    AdcFact fact = new AdcFact(
                            id,
                            uid,
                            when,
                            type,
                            value,
                            unit,
                            thresholdLvL,
                            thresholdValue,
                            entityId,
                            entityType,
                            operator);
                    // The fact goes into the list for its own type, so facts stay grouped by type
                    // inside the event.
                    event.getFacts(type).add(fact);
                } else {
                    Timber.e("Unknown type key %s", cn.get("type").asText());
                }
            }
        }

        return event;
    }
}
