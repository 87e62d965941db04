/*
 * Holds one episode row item as five strings, each null until its setter is called. It is
 * Serializable so a whole Episode can travel as an intent extra, as the fragments do under the key
 * "data" when opening MainActivity.
 */
package cube.blue.topsinger.model;

import java.io.Serializable;

public class Episode implements Serializable {

    private String episodeNumber;
    private String url;
    private String name;
    private String programName;
    private String programId;

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public String getName() {
        return name;
    }

    public String getProgramName() {
        return programName;
    }

    public String getUrl() {
        return url;
    }

    public String getProgramId() {
        return programId;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }
}
