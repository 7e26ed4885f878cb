// Stand-in for Fragmentation's ISupportFragment (not served by the registry): a fragment SupportActivity.start can show.
package me.yokeyword.fragmentation;

public interface ISupportFragment {

    /** start adds a new instance. */
    int STANDARD = 0;
    /** start brings back an instance of the same class, dropping what was started after it. */
    int SINGLETASK = 2;
}
