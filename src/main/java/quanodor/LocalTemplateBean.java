/*
 * Plain holder for a locally stored template: its name, the path of its zip archive and a date
 * string, each set through a setter without checks; toString prints only the date.
 */
package quanodor;

public class LocalTemplateBean {
    private String name;
    private String zipPath;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public String toString() {
        return "LocalTemplateBean{" +
                "date='" + date + '\'' +
                '}';
    }
}
