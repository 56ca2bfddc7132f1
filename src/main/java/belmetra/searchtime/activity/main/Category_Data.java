/*
 * Mutable holder for two id/name pairs, c_ and c_s_, with getters, setters and a readable
 * toString.
 */
package belmetra.searchtime.activity.main;

public class Category_Data {
    int c_id;
    String c_name;
    int c_s_id;
    String c_s_name;

    public Category_Data(int c_id, String c_name, int c_s_id, String c_s_name) {
        this.c_id = c_id;
        this.c_name = c_name;
        this.c_s_id = c_s_id;
        this.c_s_name = c_s_name;
    }

    public int getC_id() {
        return c_id;
    }

    public void setC_id(int c_id) {
        this.c_id = c_id;
    }

    public String getC_name() {
        return c_name;
    }

    public void setC_name(String c_name) {
        this.c_name = c_name;
    }

    public int getC_s_id() {
        return c_s_id;
    }

    public void setC_s_id(int c_s_id) {
        this.c_s_id = c_s_id;
    }

    public String getC_s_name() {
        return c_s_name;
    }

    public void setC_s_name(String c_s_name) {
        this.c_s_name = c_s_name;
    }

    /**
     * For example, values 1, "A", 2, "B" print as Category_Data{c_id=1, c_name='A', c_s_id=2,
     * c_s_name='B'}.
     */
    @Override
    public String toString() {
        return "Category_Data{" +
                "c_id=" + c_id +
                ", c_name='" + c_name + '\'' +
                ", c_s_id=" + c_s_id +
                ", c_s_name='" + c_s_name + '\'' +
                '}';
    }
}
