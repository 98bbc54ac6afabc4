/*
 * Models a survey as ordered sections, where each section stores its questions keyed by int and
 * each question may hold child questions, forming a tree. getAllQuestions flattens every section's
 * trees depth-first, parents before children. getQuestions and getQuestion only look at the
 * questions added directly to a section. applyAnswers copies a stored AdcSurveyAnswer onto the
 * questions by matching question keys, so it must run after the sections are filled and setAnswer
 * is called. Questions keep their answers as strings: a multi-select question collects several,
 * and every other type holds at most one.
 */
package it.norsalio.adl.core.engine.model;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AdcSurvey {

    /**
     * Kept in insertion order. Duplicate titles are allowed, and getSection returns the first
     * match.
     */
    private final List<Section> sections;
    public final int key;
    public final String type;
    public final String id;
    public final long uid;

    private AdcSurveyAnswer surveyAnswer;

    public AdcSurvey(int key, String type, String id, long uid) {
        this.key = key;
        this.type = type;
        this.id = id;
        this.uid = uid;
        sections = new ArrayList<>();
    }

    public void addSection(Section section) {
        sections.add(section);
    }

    /**
     * Returns a new array each call, so changing it does not change the survey.
     */
    public Section[] getSections() {
        return sections.toArray(new Section[0]);
    }

    /**
     * A null or empty title returns null without scanning. Otherwise it does a case-sensitive
     * linear scan and returns the first section whose title is equal.
     */
    public Section getSection(String title) {
        if (sections.size() == 0 || TextUtils.isEmpty(title)) {
            return null;
        }

        for (Section section : sections) {
            if (title.equals(section.title)) {
                return section;
            }
        }

        return null;
    }

    public void setAnswer(AdcSurveyAnswer surveyAnswer) {
        this.surveyAnswer = surveyAnswer;
    }

    public boolean hasAnswer() {
        return surveyAnswer != null;
    }

    /**
     * Walks every question, including children, and looks up an answer by the question's key. For
     * a multi-select question, each selected Value key is added as a string; for example, values
     * keyed 3 and 5 become answers "3" and "5". This adds to any existing answers rather than
     * replacing them. Every other type goes through setAnswer, which replaces the previous answer;
     * a null value leaves the question unanswered.
     */
    public void applyAnswers() {
        if (hasAnswer()) {
            for (Question question : getAllQuestions()) {
                final AdcSurveyAnswer.Answer surveyAnswerAnswer = surveyAnswer.getAnswer(question.key);

                if (surveyAnswerAnswer != null) {
                    if (question.type == Question.Type.MultiSelect) {
                        // valueSparseArray is package-private in AdcSurveyAnswer.Answer, which
                        // lets this loop read the selections directly.
                        for (int i = 0; i < surveyAnswerAnswer.valueSparseArray.size(); i++) {
                            final AdcSurveyAnswer.Answer.Value surveyAnswerAnswerValue = surveyAnswerAnswer.valueSparseArray.valueAt(i);
                            question.addAnswer(String.valueOf(surveyAnswerAnswerValue.key));
                        }
                    } else {
                        // setAnswer clears the list first, so this never trips the single-answer
                        // guard in addAnswer.
                        question.setAnswer(surveyAnswerAnswer.value);
                    }
                }
            }
        } else {
            Timber.w("No SurveyAnswer available.");
        }
    }

    public AdcSurveyAnswer getAnswer() {
        return surveyAnswer;
    }

    /**
     * Excludes child questions. The order is by section, then by ascending key within a section,
     * since SparseArray iterates in key order.
     */
    public List<Question> getQuestions() {
        List<Question> questions = new ArrayList<>();
        for (Section section : sections) {
            questions.addAll(section.getQuestions());
        }
        return questions;
    }

    public List<Question> getAllQuestions() {
        List<Question> questions = new ArrayList<>();
        for (Section section : sections) {
            questions.addAll(section.getAllQuestions());
        }
        return questions;
    }

    /**
     * Only keys added directly to a section are found, so a key that exists only as a child
     * returns null. If sections share a key, the earlier section wins.
     */
    public Question getQuestion(int key) {
        for (Section section : sections) {
            Question question = section.getQuestion(key);
            if (question != null) {
                return question;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        String rs = "Survey{" +
                "key: " + key +
                ", id: " + id +
                ", type: " + type +
                ", Sections: " + sections
                ;

        if (surveyAnswer != null) {
            rs += ", " + surveyAnswer;
        }

        return rs + "}";
    }

    /**
     * Adding a question whose key is already present replaces the earlier question.
     */
    public static class Section {
        private final SparseArray<Question> questions;
        public final String title;

        public Section(String title) {
            this.title = title;
            questions = new SparseArray<>();
        }

        public void addQuestion(Question question) {
            questions.put(question.key, question);
        }

        public Question getQuestion(int key) {
            return questions.get(key);
        }

        /**
         * Returns a new list in ascending key order, not insertion order.
         */
        public List<Question> getQuestions() {
            List<Question> questions = new ArrayList<>(this.questions.size());
            for (int i = 0; i < this.questions.size(); i++) {
                questions.add(this.questions.valueAt(i));
            }
            return questions;
        }

        /**
         * Each top-level question is followed immediately by all of its descendants.
         */
        public List<Question> getAllQuestions() {
            List<Question> allQuestions = new ArrayList<>();
            for (int i = 0; i < this.questions.size(); i++) {
                addQuestion(questions.valueAt(i), allQuestions);
            }
            return allQuestions;
        }

        /**
         * Pre-order: the question is appended before its children, so a parent always precedes its
         * own subtree.
         */
        private void addQuestion(Question question, List<Question> questions) {
            questions.add(question);
            if (question.hasChildren()) {
                for (Question child : question.children) {
                    addQuestion(child, questions);
                }
            }
        }

        /**
         * With no arguments, every question in the flattened tree must report answers. The given
         * keys are exempted from that check, and they match child questions as well. For example,
         * isCompiled(4) returns true when only question 4 is unanswered. Multi-select questions
         * always count as answered.
         */
        public boolean isCompiled(int... optionalQuestions) {
            if (optionalQuestions == null || optionalQuestions.length == 0) {//check all questions
                for (Question question : getAllQuestions()) {
                    if (!question.hasAnswers()) {
                        return false;
                    }
                }
            } else {//check all but optional
                // Boxed so that contains(question.key) compares values through Integer.equals.
                List<Integer> optionalQuestionsList = new ArrayList<>(optionalQuestions.length);
                for (int optional : optionalQuestions) {
                    optionalQuestionsList.add(optional);
                }

                for (Question question : getAllQuestions()) {
                    if (!optionalQuestionsList.contains(question.key) && !question.hasAnswers()) {
                        return false;
                    }
                }

            }

            return true;
        }

        /**
         * setAnswer(null) empties each question and adds nothing. Multi-select questions still
         * report hasAnswers as true afterward.
         */
        public void clearAnswers() {
            for (Question question : getAllQuestions()) {
                question.setAnswer(null);
            }
        }

        @Override
        public String toString() {
            return "Section{" +
                    "title: " + title +
                    ", Questions: " + questions.toString() +
                    '}';
        }
    }

    public static class Question {

        public static final Question[] EMPTY_ARRAY = new Question[0];

        public enum Type {
            Boolean("boolean"),
            FreeText("text"),
            Number("number"),
            Smiley("smiley"),
            Time("time"),
            Date("date"),
            Select("select"),
            MultiSelect("multiselect"),
            ;

            public final String id;
            /**
             * Filled in the static block below, after every constant exists, and keyed by each
             * constant's lowercase id.
             */
            private static final Map<String, Type> typesMap = new HashMap<>(Type.values().length);

            static {
                for (Type type : values()) {
                    typesMap.put(type.id, type);
                }
            }

            Type(String id) {
                this.id = id;
            }

            /**
             * An unknown or null id falls back to FreeText. For example, "multiselect" gives
             * MultiSelect, while "radio" gives FreeText.
             */
            public static Type fromId(String id) {
                final Type type = typesMap.get(id);
                return type != null ? type : Type.FreeText;
            }

            /**
             * Only the upper bound is checked. Any ordinal at or beyond the number of constants
             * maps to FreeText.
             */
            public static Type fromOrdinal(int ordinal) {
                return ordinal >= Type.values().length ? Type.FreeText : Type.values()[ordinal];
            }

            @Override
            public String toString() {
                // Returns the constant name, such as FreeText, not the id "text".
                return name();
            }
        }

        /**
         * The has* methods treat any value above -1 as present for minValue, maxValue, parentKey
         * and parentValue, so -1 marks them as unset.
         */
        public final Type type;
        public final int key;
        public final int minValue;
        public final int maxValue;
        public final int parentKey;
        public final int parentValue;
        public final String description;

        /**
         * No adder exists for this list. getValues returns it live, so options are added through
         * the returned list.
         */
        private final List<Value> values;
        /**
         * Holds answers as strings without duplicates. Non-multi-select questions keep at most
         * one.
         */
        private final List<String> answers;
        private final List<Question> children;

        public Question(Type type,
                        int key, int minValue, int maxValue, int parentKey, int parentValue,
                        String description) {
            this.type = type;
            this.key = key;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.parentKey = parentKey;
            this.parentValue = parentValue;
            this.description = description;
            values = new ArrayList<>();
            answers = new ArrayList<>();
            children = new ArrayList<>();
        }

        public List<Value> getValues() {
            return values;
        }

        public void addChild(Question question) {
            children.add(question);
        }

        public List<Question> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return children.size() > 0;
        }

        public boolean hasParent() {
            return parentKey > -1;
        }

        public boolean hasParentValue() {
            return parentValue > -1;
        }

        boolean hasMinValue() {
            return minValue > -1;
        }

        boolean hasMaxValue() {
            return maxValue > -1;
        }

        /**
         * Always true for multi-select, even with no selections: an empty selection is kept and
         * sent as an answer.
         */
        public boolean hasAnswers() {
            return (type == Type.MultiSelect) || !answers.isEmpty();
        }

        /**
         * For a multi-select question with nothing selected, this returns false even though
         * hasAnswers returns true.
         */
        public boolean hasAnswer(String value) {
            return hasAnswers() && answers.contains(value);
        }

        public String[] getAnswers() {
            return answers.toArray(new String[0]);
        }

        /**
         * Clearing first makes hasAnswers false for single-answer types, so the following
         * addAnswer passes its guard. Passing null leaves the question empty.
         */
        public void setAnswer(String answer) {
            answers.clear();
            addAnswer(answer);
        }

        /**
         * A non-multi-select question that already has an answer throws here. A null answer, or
         * one already present, is ignored without error.
         */
        public void addAnswer(String answer) {
            if (type != Type.MultiSelect && hasAnswers()) {
                throw new IllegalStateException(
                        "Trying to add another answer to a single answer question. Use setAnswer(String) method instead."
                );
            }

            if (answer != null && !answers.contains(answer)) {
                answers.add(answer);
            }
        }

        /**
         * Returns the first answer in insertion order, which for multi-select is the earliest
         * selection kept.
         */
        public String getAnswer() {
            return answers.isEmpty() ? null : answers.get(0);
        }

        /**
         * Null or empty values are ignored. Otherwise the first equal string is removed, if there
         * is one.
         */
        public void removeAnswer(String value) {
            if (!TextUtils.isEmpty(value)) {
                answers.remove(value);
            }
        }

        @Override
        public String toString() {
            return "Question{" +
                    "type: " + type +
                    ", key: " + key +
                    ", parentKey: " + (hasParent() ? parentKey : "null") +
                    ", parentValue: " + (hasParentValue() ? parentValue : "null") +
                    ", minValue: " + (hasMinValue() ? minValue : "null") +
                    ", maxValue: " + (hasMaxValue() ? maxValue : "null") +
                    ", description: " + description +
                    ", values: " + values +
                    ", answer: " + (hasAnswers() ? answers : "null") +
                    ", children: " + children +
                    '}';
        }

        public static class Value {
            public static Value[] EMPTY_ARRAY = new Value[0];

            public final int key;
            public final String value;
            public final String description;

            public Value(int key, String value, String description) {
                this.key = key;
                this.value = value;
                this.description = description;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                Value value1 = (Value) o;

                // Description is not compared. A null value throws here; hashCode uses the same
                // fields.
                return key == value1.key && value.equals(value1.value);

            }

            @Override
            public int hashCode() {
                // Built from the same key and value fields as equals, so equal Values hash alike.
                return 31 * key + (value != null ? value.hashCode() : 0);
            }

            @Override
            public String toString() {
                return "Value{" +
                        "key: " + key +
                        ", value: " + value +
                        ", description: " + description +
                        '}';
            }
        }
    }
}
