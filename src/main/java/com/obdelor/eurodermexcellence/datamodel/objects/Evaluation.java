/*
 * Holds one stored answer of a programme's evaluation form. Its fields have no @Expose, so the
 * Gson in RestDownloadService, which reads only exposed fields, would leave them unset; values
 * come only through the constructor.
 */
package com.obdelor.eurodermexcellence.datamodel.objects;

import java.io.Serializable;

/**
 * One answer of a program's evaluation form.
 */
public class Evaluation extends DatabaseObject implements Serializable {

    private boolean answerBool;
    private int answerNumber;
    private String answerText;
    private int sort;
    private int type;
    /**
     * Id of the programme whose form this answer belongs to.
     */
    private String programId;

    public Evaluation(String id, boolean answerBool, int answerNumber, String answerText, int sort, int type,
                      String programId) {
        super(id);
        this.answerBool = answerBool;
        this.answerNumber = answerNumber;
        this.answerText = answerText;
        this.sort = sort;
        this.type = type;
        this.programId = programId;
    }

    public boolean getAnswerBool() {
        return answerBool;
    }

    public int getAnswerNumber() {
        return answerNumber;
    }

    public String getAnswerText() {
        return answerText;
    }

    public int getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    public String getProgramId() {
        return programId;
    }
}
