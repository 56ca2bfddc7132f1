/*
 * Public-field holder for an id, a name and a count, all strings that default to "".
 */
package belmetra.searchtime.activity.main;

public class Categoty{
    public String id = "";
    public String name = "";
    public String count = "";
}
