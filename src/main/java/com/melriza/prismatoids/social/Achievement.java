/*
 * Holds one achievement definition read from data and checks a score against its threshold using
 * the comparison named by its test. The fields are set through init, not a constructor, so
 * subclasses can be created with no arguments and filled in afterwards; until init runs every
 * getter returns null, zero or false.
 */
package com.melriza.prismatoids.social;

public abstract class Achievement {
    private String id;
    private String name;
    private String desc;
    private String type;
    private TestType test;
    private float value;
    private boolean incremental;
    private boolean percentage;
    /**
     * Compares score with value in the direction that test names, e.g. with test GE and value 10,
     * scores of 10 and 12 pass and 9 fails. The unlock type matches no case and falls through to
     * false.
     */
    public boolean doTest(float score) {
        switch (test){
            case EQ:
                // Exact float equality, so only a score equal to value passes.
                return score == value;
            case LT:
                return score < value;
            case LE:
                return score <= value;
            case GE:
                return score >= value;
            case GT:
                return score > value;
            default:
                return false;
        }
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public void init(String id, String name, String desc, String type, String test, float value, boolean incremental, boolean percentage) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.type = type;
        this.percentage = percentage;
        // valueOf needs the exact constant name, case included, such as GE or unlock; any other
        // string throws IllegalArgumentException.
        this.test = TestType.valueOf(test);
        this.value = value;
        this.incremental = incremental;
    }

    public boolean isIncremental() {
        return incremental;
    }

    public boolean isPercentage() {
        return percentage;
    }

    @Override
    public String toString() {
        return "Achievement{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", type='" + type + '\'' +
                ", test=" + test +
                ", value=" + value +
                ", incremental=" + incremental +
                ", percentage=" + percentage +
                '}';
    }

    public enum TestType {
        LT, LE, EQ, GE, GT, unlock
    }
}
