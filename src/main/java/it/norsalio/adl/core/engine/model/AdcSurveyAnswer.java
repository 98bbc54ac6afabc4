/*
 * Holds stored answers to a survey, with the answered day and who inserted it and when. Answers
 * are kept in a SparseArray keyed by question key, so a later answer with the same key replaces
 * the earlier one. Each Answer has a text value, a set of selected Values keyed by int, or both.
 * checkCompiled either verifies that the given keys all have non-empty answers, or, with
 * LesserThan or GreaterThan, tests whether any stored key lies below or above the first given key.
 */
package it.norsalio.adl.core.engine.model;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import timber.log.Timber;

public class AdcSurveyAnswer {

    public final String id;
    public final DateTime day;
    public final long insertBy;
    public final DateTime insertDate;

    /**
     * Iterates in ascending key order, and both getAnswers and checkCompiled rely on that
     * ordering.
     */
    private final SparseArray<Answer> answerSparseArray;

    public AdcSurveyAnswer(String id, DateTime day, long insertBy, DateTime insertDate) {
        this.id = id;
        this.day = day;
        this.insertBy = insertBy;
        this.insertDate = insertDate;
        answerSparseArray = new SparseArray<>();
    }

    public void addAnswer(Answer answer) {
        answerSparseArray.put(answer.key, answer);
    }

    /**
     * Returns a new array in ascending question-key order.
     */
    public Answer[] getAnswers() {
        Answer[] answers = new Answer[answerSparseArray.size()];
        for (int i = 0; i < answerSparseArray.size(); i++) {
            answers[i] = answerSparseArray.valueAt(i);
        }
        return answers;
    }

    public enum Comparator {
        EqualTo, LesserThan, GreaterThan
    }

    /**
     * A null comparator takes the EqualTo path.
     */
    public boolean checkCompiled(int... compulsoryQuestions) {
        return checkCompiled(null, compulsoryQuestions);
    }

    /**
     * A null or empty key list logs a warning and returns false. For EqualTo, each key must have
     * an answer whose text is non-empty or that has at least one Value. For example, keys 1 and 2,
     * where answer 2 has empty text and no values, returns false. LesserThan and GreaterThan
     * ignore every given key but the first. For example, with stored keys 3 and 7, GreaterThan 5
     * returns true because 7 is above 5.
     */
    public boolean checkCompiled(Comparator comparator, int... compulsoryQuestions) {
        if (compulsoryQuestions == null || compulsoryQuestions.length == 0) {
            Timber.w("No keys to check");
            return false;
        }

        if (comparator == null || comparator == Comparator.EqualTo) {
            for (int key : compulsoryQuestions) {
                Answer answer = answerSparseArray.get(key);
                if (answer == null || (TextUtils.isEmpty(answer.value) && answer.getValues().length == 0)) {
                    Timber.d("Answer with key %s not available or no answers set", key);
                    return false;
                }
            }
        } else {
            List<Integer> keys = new ArrayList<>();
            int keyAt;
            for (int i = 0; i < answerSparseArray.size(); i++) {
                keyAt = answerSparseArray.keyAt(i);
                // addAnswer stores each answer under its own key, so this collects the stored keys
                // in ascending order.
                keys.add(answerSparseArray.get(keyAt).key);
            }

            switch (comparator) {
                case LesserThan:
                    for (Integer key : keys) {
                        if (key < compulsoryQuestions[0]) {
                            return true;
                        }
                    }
                    return false;
                case GreaterThan:
                    for (Integer key : keys) {
                        if (key > compulsoryQuestions[0]) {
                            return true;
                        }
                    }
                    return false;
                default:
                    return checkCompiled(Comparator.EqualTo, compulsoryQuestions);
            }
        }

        // Reached only after every given key has passed the EqualTo check.
        return true;
    }

    public Answer getAnswer(int questionKey) {
        return answerSparseArray.get(questionKey);
    }

    @Override
    public String toString() {
        return "SurveyAnswer{" +
                "id: " + id +
                ", day: " + day +
                ", insertBy: " + insertBy +
                ", insertDate: " + insertDate +
                answerSparseArray +
                '}';
    }

    public static class Answer {
        public final int key;
        public final String value;
        /**
         * Package-private so that AdcSurvey.applyAnswers can iterate the selections directly.
         */
        final SparseArray<Value> valueSparseArray;

        /**
         * The values list must be non-null, because the for-each dereferences it. If two Values
         * share a key, the later one wins.
         */
        public Answer(int key, String value, List<Value> values) {
            this.key = key;
            this.value = value;
            valueSparseArray = new SparseArray<>();
            for (Value itemValue : values) {
                valueSparseArray.put(itemValue.key, itemValue);
            }
        }

        public boolean hasValue(int key) {
            return valueSparseArray.get(key) != null;
        }

        /**
         * Returns a new array in ascending Value-key order. checkCompiled uses its length to tell
         * whether any selections exist.
         */
        public Value[] getValues() {
            Value[] values = new Value[valueSparseArray.size()];
            for (int i = 0; i < valueSparseArray.size(); i++) {
                values[i] = valueSparseArray.valueAt(i);
            }
            return values;
        }

        @Override
        public String toString() {
            return "Answer{" +
                    "key: " + key +
                    ", value: " + value +
                    ", values: " + valueSparseArray.toString() +
                    '}';
        }

        public static class Value {
            public final int key;
            public final String id;

            public Value(int key, String id) {
                this.key = key;
                this.id = id;
            }

            @Override
            public String toString() {
                return "Value{" +
                        "key: " + key +
                        ", _id: " + id +
                        '}';
            }
        }
    }

}
