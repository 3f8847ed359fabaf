/*
 * Holds one evaluation title as a database row: a title, sort and type integers, and a parentId,
 * with the row id passed to DatabaseObject and the table and column names given as constants. The
 * nested classes are Gson shapes for JSON form definitions. ParentEvaluationTitleProgram wraps a
 * ProgramForm, and ParentEvaluationTitleGeneral wraps a GeneralForm. Each form entry leads through
 * ProgramEvaluationTitle or GeneralEvaluationTitle to a ProgramTitle, whose en string is the text
 * itself. The outer class's own fields carry no @Expose, so an expose-only Gson would skip them
 * and they are filled through the constructor or setters.
 */
package com.obdelor.eurodermexcellence.datamodel.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class EvaluationTitle extends DatabaseObject implements Serializable {

    /**
     * Table and column identifiers that pair with the title, sort, type and parentId fields below.
     * A renamed column here must match the schema that reads these rows.
     */
    public static final String DB_TABLE="EvaluationTitle";
    public static final String DB_COL_TITLE="title";
    public static final String DB_COL_SORT="sort";
    public static final String DB_COL_TYPE="type";
    public static final String DB_COL_PARENT_ID="parentId";

    private String title;
    private int sort;
    private int type;
    private String parentId;

    /**
     * The id goes to DatabaseObject. The other values are stored as given, with no validation, and
     * null is accepted for title and parentId.
     */
    public EvaluationTitle(String id, String title, int sort, int type, String parentId) {
        super(id);
        this.title = title;
        this.sort = sort;
        this.type = type;
        this.parentId = parentId;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Wrapper whose single form key holds a ProgramForm. A response without that key leaves
     * getForm() null.
     */
    public class ParentEvaluationTitleProgram {

        @Expose
        private ProgramForm form;

        public ProgramForm getForm() {
            return form;
        }
    }

    /**
     * Each JSON key maps to the field of the same name. A key missing from the JSON leaves its
     * field null, so any getter here can return null.
     */
    public class ProgramForm {


        @Expose
        private ProgramEvaluationTitle a;
        @Expose
        private ProgramEvaluationTitle b;
        @Expose
        private ProgramEvaluationTitle c;
        @Expose
        private ProgramEvaluationTitle d;
        @Expose
        private ProgramEvaluationTitle suggestions;

        public ProgramEvaluationTitle getA() {
            return a;
        }


        public ProgramEvaluationTitle getB() {
            return b;
        }

        public ProgramEvaluationTitle getC() {
            return c;
        }

        public ProgramEvaluationTitle getD() {
            return d;
        }

        public ProgramEvaluationTitle getSuggestions() {
            return suggestions;
        }
    }

    /**
     * Adds one level of nesting, so the text is reached as getA().getTitle().getEn(), and any link
     * in that chain may be null.
     */
    public class ProgramEvaluationTitle {

        @Expose
        private ProgramTitle title;

        public ProgramTitle getTitle() {
            return title;
        }
    }

    /**
     * Five option labels stored under the word keys zero through four, not digit keys. Gson
     * matches field names exactly, so JSON keys "0" to "4" would not fill them.
     */
    public class GeneralOption{

        @Expose
        private ProgramTitle zero;
        @Expose
        private ProgramTitle one;
        @Expose
        private ProgramTitle two;
        @Expose
        private ProgramTitle three;
        @Expose
        private ProgramTitle four;

        public ProgramTitle getZero() {
            return zero;
        }

        public ProgramTitle getOne() {
            return one;
        }

        public ProgramTitle getTwo() {
            return two;
        }

        public ProgramTitle getThree() {
            return three;
        }

        public ProgramTitle getFour() {
            return four;
        }
    }

    /**
     * Only the en key is read. Any other keys in the same JSON object are ignored by Gson.
     */
    public class ProgramTitle{
        @Expose
        private String en;

        public String getEn() {
            return en;
        }
    }

    /**
     * Unlike ProgramEvaluationTitle, this type carries an options block alongside its title.
     */
    public class GeneralEvaluationTitle {

        @Expose
        private ProgramTitle title;
        @Expose
        private GeneralOption options;

        public ProgramTitle getTitle() {
            return title;
        }

        public GeneralOption getOptions() {
            return options;
        }
    }

    /**
     * Wrapper whose form key holds a GeneralForm, parallel to ParentEvaluationTitleProgram.
     */
    public class ParentEvaluationTitleGeneral {


        @Expose
        private GeneralForm form;

        public GeneralForm getForm() {
            return form;
        }
    }

    /**
     * Field names are matched case-sensitively, with capital Q1 to Q9 and lowercase lettered
     * entries. The lettered entries number four after Q1 (a1 to d1), three after Q2 (a2 to c2),
     * five after Q3 (a3 to e3), three each after Q4 and Q5, four after Q6, and none after Q7, Q8
     * or Q9.
     */
    public class GeneralForm {


        @Expose
        private ProgramEvaluationTitle Q1;

        @Expose
        private ProgramEvaluationTitle a1;

        @Expose
        private ProgramEvaluationTitle b1;

        @Expose
        private ProgramEvaluationTitle c1;

        @Expose
        private ProgramEvaluationTitle d1;


        @Expose
        private ProgramEvaluationTitle Q2;

        @Expose
        private ProgramEvaluationTitle a2;

        @Expose
        private ProgramEvaluationTitle b2;

        @Expose
        private ProgramEvaluationTitle c2;


        @Expose
        private ProgramEvaluationTitle Q3;

        @Expose
        private ProgramEvaluationTitle a3;

        @Expose
        private ProgramEvaluationTitle b3;

        @Expose
        private ProgramEvaluationTitle c3;

        @Expose
        private ProgramEvaluationTitle d3;

        @Expose
        private ProgramEvaluationTitle e3;

        @Expose
        private ProgramEvaluationTitle Q4;

        @Expose
        private ProgramEvaluationTitle a4;

        @Expose
        private ProgramEvaluationTitle b4;

        @Expose
        private ProgramEvaluationTitle c4;

        @Expose
        private ProgramEvaluationTitle Q5;

        @Expose
        private ProgramEvaluationTitle a5;

        @Expose
        private ProgramEvaluationTitle b5;

        @Expose
        private ProgramEvaluationTitle c5;

        @Expose
        private ProgramEvaluationTitle Q6;

        @Expose
        private ProgramEvaluationTitle a6;

        @Expose
        private ProgramEvaluationTitle b6;

        @Expose
        private ProgramEvaluationTitle c6;

        @Expose
        private ProgramEvaluationTitle d6;

        /**
         * Q7 and Q8 are the only entries typed as GeneralEvaluationTitle, so only they expose
         * getOptions(). Changing either type changes which JSON shape Gson expects under that key.
         */
        @Expose
        private GeneralEvaluationTitle Q7;

        @Expose
        private GeneralEvaluationTitle Q8;

        @Expose
        private ProgramEvaluationTitle Q9;

        /**
         * Each getter returns the parsed reference as is, or null when the key was absent.
         */
        public ProgramEvaluationTitle getQ1() {
            return Q1;
        }

        public ProgramEvaluationTitle getA1() {
            return a1;
        }

        public ProgramEvaluationTitle getB1() {
            return b1;
        }

        public ProgramEvaluationTitle getC1() {
            return c1;
        }

        public ProgramEvaluationTitle getD1() {
            return d1;
        }

        public ProgramEvaluationTitle getQ2() {
            return Q2;
        }

        public ProgramEvaluationTitle getA2() {
            return a2;
        }

        public ProgramEvaluationTitle getB2() {
            return b2;
        }

        public ProgramEvaluationTitle getC2() {
            return c2;
        }

        public ProgramEvaluationTitle getQ3() {
            return Q3;
        }

        public ProgramEvaluationTitle getA3() {
            return a3;
        }

        public ProgramEvaluationTitle getB3() {
            return b3;
        }

        public ProgramEvaluationTitle getC3() {
            return c3;
        }

        public ProgramEvaluationTitle getD3() {
            return d3;
        }

        public ProgramEvaluationTitle getE3() {
            return e3;
        }

        public ProgramEvaluationTitle getQ4() {
            return Q4;
        }

        public ProgramEvaluationTitle getA4() {
            return a4;
        }

        public ProgramEvaluationTitle getB4() {
            return b4;
        }

        public ProgramEvaluationTitle getC4() {
            return c4;
        }

        public ProgramEvaluationTitle getQ5() {
            return Q5;
        }

        public ProgramEvaluationTitle getA5() {
            return a5;
        }

        public ProgramEvaluationTitle getB5() {
            return b5;
        }

        public ProgramEvaluationTitle getC5() {
            return c5;
        }

        public ProgramEvaluationTitle getQ6() {
            return Q6;
        }

        public ProgramEvaluationTitle getA6() {
            return a6;
        }

        public ProgramEvaluationTitle getB6() {
            return b6;
        }

        public ProgramEvaluationTitle getC6() {
            return c6;
        }

        public ProgramEvaluationTitle getD6() {
            return d6;
        }

        public GeneralEvaluationTitle getQ7() {
            return Q7;
        }

        public GeneralEvaluationTitle getQ8() {
            return Q8;
        }

        public ProgramEvaluationTitle getQ9() {
            return Q9;
        }
    }
}
