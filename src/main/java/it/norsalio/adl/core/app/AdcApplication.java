/*
 * Extends the shared application start-up by registering custom Jackson serializers and
 * deserializers with the common object mapper, covering this module's measure, survey and
 * survey-answer types plus a deserializer for events. The base onCreate runs first, then one
 * SimpleModule collects every pair and is registered once.
 */
package it.norsalio.adl.core.app;

import com.fasterxml.jackson.databind.module.SimpleModule;

import it.norsalio.adl.core.engine.model.AdcEvent;
import it.norsalio.adl.core.engine.model.AdcSurvey;
import it.norsalio.adl.core.engine.model.AdcSurveyAnswer;
import it.norsalio.adl.core.engine.model.metering.AdcMeasure;
import it.norsalio.adl.core.util.serialization.AdcEventDeserializer;
import it.norsalio.adl.core.util.serialization.AdcMeasureDeserializer;
import it.norsalio.adl.core.util.serialization.AdcMeasureSerializer;
import it.norsalio.adl.core.util.serialization.AdcSurveyAnswerDeserializer;
import it.norsalio.adl.core.util.serialization.AdcSurveyAnswerSerializer;
import it.norsalio.adl.core.util.serialization.AdcSurveyDeserializer;
import it.norsalio.adl.core.util.serialization.AdcSurveySerializer;
import it.norsalio.mmc.core.app.MmcApplication;
import it.norsalio.mmc.core.util.serialization.MmcObjectMapper;

public class AdcApplication extends MmcApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        SimpleModule module = new SimpleModule();
        module.addSerializer(AdcMeasure.class, new AdcMeasureSerializer());
        module.addDeserializer(AdcMeasure.class, new AdcMeasureDeserializer());
        module.addSerializer(AdcSurvey.class, new AdcSurveySerializer());
        module.addDeserializer(AdcSurvey.class, new AdcSurveyDeserializer());
        // Events get only a deserializer here, so this module adds custom reading for them but no
        // custom writing.
        module.addDeserializer(AdcEvent.class, new AdcEventDeserializer());
        module.addSerializer(AdcSurveyAnswer.class, new AdcSurveyAnswerSerializer());
        module.addDeserializer(AdcSurveyAnswer.class, new AdcSurveyAnswerDeserializer());
        // All entries are added before this call because Jackson applies a module's contents when
        // the module is registered.
        MmcObjectMapper.registerModule(module);
    }
}
