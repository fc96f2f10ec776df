/*
 * Holds one mission record that is filled from a server JSON object, passed between Android
 * components through a Parcel, and read or changed through getters and setters. The JSON
 * constructor copies the scalar fields. In detail mode it also builds the materials, artifacts,
 * awards and winning-artifacts lists, and keeps each source array as a JSON string. Only those
 * JSON strings go into the Parcel. The Parcel constructor parses them again to rebuild the lists,
 * and the reload methods parse them again on request. The ext-type code is derived from the raw
 * ext type by mapExtType.
 */
package com.belsaren.quanodor.free.square.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable, so a Mission can travel in an Intent or Bundle. CREATOR, writeToParcel and the
 * Parcel constructor must stay in step with each other.
 */
public final class Mission implements Parcelable {
    /**
     * Local row id. Neither constructor that takes outside data sets it from JSON, so it stays 0
     * unless setAutoId is called or it is read back from a Parcel.
     */
    private long autoId;
    private long missionId;
    private String name;
    private String desc;
    private long beginTime;
    private long endTime;
    private int state;
    private int type = 0;
    private int extType;
    /**
     * Derived from extType by mapExtType. Values 0 to 4 keep their value, and any other value
     * becomes Integer.MAX_VALUE.
     */
    private int extTypeCode = 0;
    private String thumbnailUrl;
    private String highDensityUrl;
    /**
     * The JSON constructor stores -1 here when the "ra" key is absent or not a number.
     */
    private double whRatio;
    private String shareUrl;
    private String tutorialLink;
    private long joinNum;
    private boolean joinAfterEnd;

    /**
     * The three material class ids are read with optInt and widened to long. Each defaults to -1
     * when its key is absent.
     */
    private long materialMainClass;
    private long materialSubClass;
    private long materialSpecialSubject;
    private String materialSsName;
    private String materialDesc;
    /**
     * Built from materialsJson. It stays null when the source array is absent or empty, because
     * the list is only created when the first element is parsed.
     */
    public List<Material> materials;

    /**
     * Raw JSON array text for materials. This string, not the list, is what goes into the Parcel.
     */
    private String materialsJson;

    /**
     * Holds only artifacts that are reusable and carry reuse data. Other entries in artifactsJson
     * are dropped while parsing.
     */
    public List<Artifact> artifacts;
    private String artifactsJson;

    private String awardTitle;
    private String awardDesc;

    private List<Award> awards;
    private String awardsJson;

    /**
     * Sorted by ascending win rank after each parse.
     */
    private List<Artifact> winArtifacts;
    private String winArtsJson;

    /**
     * Leaves every field at its default, so the lists are null and type and extTypeCode are 0.
     */
    public Mission() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change on one side must be
     * made on the other as well, or every later field is read shifted. The list fields are not in
     * the Parcel and are rebuilt from their JSON strings below.
     */
    protected Mission(Parcel p) {
        autoId = p.readLong();
        missionId = p.readLong();
        name = p.readString();
        desc = p.readString();
        beginTime = p.readLong();
        endTime = p.readLong();
        state = p.readInt();
        type = p.readInt();
        extType = p.readInt();
        extTypeCode = p.readInt();
        thumbnailUrl = p.readString();
        highDensityUrl = p.readString();
        whRatio = p.readDouble();
        shareUrl = p.readString();
        tutorialLink = p.readString();
        joinNum = p.readLong();
        joinAfterEnd = p.readByte() != 0;
        materialMainClass = p.readLong();
        materialSubClass = p.readLong();
        materialSpecialSubject = p.readLong();
        materialSsName = p.readString();
        materialDesc = p.readString();
        materialsJson = p.readString();
        artifactsJson = p.readString();
        awardTitle = p.readString();
        awardDesc = p.readString();
        awardsJson = p.readString();
        winArtsJson = p.readString();

        // Each JSON string is parsed in its own try block, so a malformed awards string does not
        // stop materials, win artifacts or artifacts from being rebuilt. Elements are appended one
        // at a time, so a failure part way through leaves the list holding the elements parsed
        // before it.
        try {
            if (!TextUtils.isEmpty(materialsJson)) {
                JSONArray array = new JSONArray(materialsJson);
                parseMaterials(array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(awardsJson)) {
                JSONArray array = new JSONArray(awardsJson);
                parseAwards(array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(winArtsJson)) {
                JSONArray array = new JSONArray(winArtsJson);
                parseWinArtifacts(array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(artifactsJson)) {
                JSONArray array = new JSONArray(artifactsJson);
                parseArtifacts(array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param isListJson true:用于解析列表中的数据,false:用于解析详情页数据
     */
    public Mission(JSONObject missionObj, boolean isListJson) throws JSONException {
        // getLong and getString throw JSONException when id, nm, bt, et or tn is missing, so
        // construction fails for such objects. The opt calls fall back to their defaults instead.
        missionId = missionObj.getLong("id");
        name = missionObj.getString("nm");
        desc = missionObj.optString("de");
        beginTime = missionObj.getLong("bt");
        endTime = missionObj.getLong("et");
        state = missionObj.optInt("st", 0);
        type = missionObj.optInt("ty", 0);
        joinNum = missionObj.optLong("jo");
        thumbnailUrl = missionObj.getString("tn");
        highDensityUrl = missionObj.optString("hd");
        whRatio = missionObj.optDouble("ra", -1);
        shareUrl = missionObj.optString("sh");
        materialMainClass = missionObj.optInt("mas_mc", -1);
        materialSubClass = missionObj.optInt("mas_sc", -1);
        materialSpecialSubject = missionObj.optInt("mas_ss", -1);
        // True only for the exact value 1. A missing key gives 0 and so false.
        joinAfterEnd = 1 == missionObj.optInt("jae", 0);

        // List mode reads only the summary fields above, leaving the tutorial link, the material
        // subject fields, the award texts and all four lists null. Detail mode parses each array
        // that is present and keeps its toString text so it can be parceled.
        if (!isListJson) {
            tutorialLink = missionObj.optString("tl");
            materialSsName = missionObj.optString("mas_ssnm");
            materialDesc = missionObj.optString("mas_de");
            JSONArray materialsArray = missionObj.optJSONArray("mas");
            if (null != materialsArray) {
                parseMaterials(materialsArray);
                materialsJson = materialsArray.toString();
            }
            JSONArray artifactsArray = missionObj.optJSONArray("artifacts");
            if (null != artifactsArray) {
                parseArtifacts(artifactsArray);
                artifactsJson = artifactsArray.toString();
            }

            awardTitle = missionObj.optString("aws_ti");
            awardDesc = missionObj.optString("aws_de");
            JSONArray awardsArray = missionObj.optJSONArray("aws");
            if (null != awardsArray) {
                parseAwards(awardsArray);
                awardsJson = awardsArray.toString();
            }
            JSONArray winArtifactsArray = missionObj.optJSONArray("win_arts");
            if (null != winArtifactsArray) {
                parseWinArtifacts(winArtifactsArray);
                winArtsJson = winArtifactsArray.toString();
            }
        }
        // Read in both modes. For example, an extType of 7 gives an extTypeCode of
        // Integer.MAX_VALUE, while 2 gives 2.
        extType = missionObj.optInt("extType", 0);
        extTypeCode = mapExtType(extType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the JSON strings rather than the lists. The boolean goes out as one byte, 1 or 0,
        // which the reading side turns back into a boolean with != 0.
        dest.writeLong(autoId);
        dest.writeLong(missionId);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeInt(state);
        dest.writeInt(type);
        dest.writeInt(extType);
        dest.writeInt(extTypeCode);
        dest.writeString(thumbnailUrl);
        dest.writeString(highDensityUrl);
        dest.writeDouble(whRatio);
        dest.writeString(shareUrl);
        dest.writeString(tutorialLink);
        dest.writeLong(joinNum);
        dest.writeByte((byte) (joinAfterEnd ? 1 : 0));
        dest.writeLong(materialMainClass);
        dest.writeLong(materialSubClass);
        dest.writeLong(materialSpecialSubject);
        dest.writeString(materialSsName);
        dest.writeString(materialDesc);
        dest.writeString(materialsJson);
        dest.writeString(artifactsJson);
        dest.writeString(awardTitle);
        dest.writeString(awardDesc);
        dest.writeString(awardsJson);
        dest.writeString(winArtsJson);
    }

    /**
     * Appends one Material per array element, creating the list on the first element. An element
     * that is not a JSON object makes getJSONObject throw JSONException.
     */
    private void parseMaterials(JSONArray materialsArray) throws JSONException {
        for (int j = 0; j < materialsArray.length(); j++) {
            JSONObject materialObj = materialsArray.getJSONObject(j);
            Material material = new Material(materialObj);
            if (null == materials) {
                materials = new ArrayList<>();
            }
            materials.add(material);
        }
    }

    /**
     * Keeps an artifact only when getIsReusable returns 1 and getReuseData is non-empty. The list
     * is created on the first element even if that element is then dropped. So an array holding
     * only invalid artifacts leaves an empty list rather than null.
     */
    private void parseArtifacts(JSONArray artifactsArray) throws JSONException {
        for (int j = 0; j < artifactsArray.length(); j++) {
            JSONObject artifactObject = artifactsArray.getJSONObject(j);
            Artifact artifact = new Artifact(artifactObject, false);
            if (null == artifacts) {
                artifacts = new ArrayList<>();
            }
            boolean isValidArtifact = false;
            if (1 == artifact.getIsReusable() && !TextUtils.isEmpty(artifact.getReuseData())) {
                isValidArtifact = true;
            }
            if (isValidArtifact) {
                artifacts.add(artifact);
            }
        }
    }

    /**
     * Parses materialsJson again and appends the result to whatever materials already holds. A
     * parse error is ignored, keeping any elements added before it.
     */
    public void reloadMaterials() {
        if (!TextUtils.isEmpty(materialsJson)) {
            try {
                JSONArray array = new JSONArray(materialsJson);
                parseMaterials(array);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Same pattern as parseMaterials: one Award per element, with the list created on the first
     * one.
     */
    private void parseAwards(JSONArray awardsArray) throws JSONException {
        for (int j = 0; j < awardsArray.length(); j++) {
            JSONObject materialObj = awardsArray.getJSONObject(j);
            Award award = new Award(materialObj);
            if (null == awards) {
                awards = new ArrayList<>();
            }
            awards.add(award);
        }
    }

    /**
     * Parses awardsJson again and appends to awards. Parse errors are ignored.
     */
    public void reloadAwards() {
        if (!TextUtils.isEmpty(awardsJson)) {
            try {
                JSONArray array = new JSONArray(awardsJson);
                parseAwards(array);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Builds entries through Artifact.Companion.fromJson without the reusable check that
     * parseArtifacts applies. It then sorts the whole list, including any entries already present,
     * by win rank.
     */
    private void parseWinArtifacts(JSONArray winArtsArray) throws JSONException {
        for (int j = 0; j < winArtsArray.length(); j++) {
            JSONObject artifactObject = winArtsArray.getJSONObject(j);
            Artifact artifact = Artifact.Companion.fromJson(artifactObject);
            if (null == winArtifacts) {
                winArtifacts = new ArrayList<>();
            }
            winArtifacts.add(artifact);
        }
        if (winArtifacts != null && winArtifacts.size() > 0) {
            Collections.sort(winArtifacts, Mission::compareArtifacts);
        }
    }

    /**
     * Orders by ascending win rank. For example, ranks 3 and 1 give 2, so the rank-1 artifact
     * sorts first.
     */
    private static int compareArtifacts(Artifact first, Artifact second) {
        return first.getWinRank() - second.getWinRank();
    }

    /**
     * Parses winArtsJson again, appends the entries and re-sorts the list. Parse errors are
     * ignored.
     */
    public void reloadWinArtifacts() {
        if (!TextUtils.isEmpty(winArtsJson)) {
            try {
                JSONArray array = new JSONArray(winArtsJson);
                parseWinArtifacts(array);
            } catch (JSONException e) {
            }
        }
    }

    public int getExtType() {
        return extType;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

    public int getExtTypeCode() {
        return extTypeCode;
    }

    public void setExtTypeCode(int extTypeCode) {
        this.extTypeCode = extTypeCode;
    }

    public long getAutoId() {
        return autoId;
    }

    public void setAutoId(long autoId) {
        this.autoId = autoId;
    }

    public long getMissionId() {
        return missionId;
    }

    public void setMissionId(long missionId) {
        this.missionId = missionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getHighDensityUrl() {
        return highDensityUrl;
    }

    public void setHighDensityUrl(String highDensityUrl) {
        this.highDensityUrl = highDensityUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public List<Material> getMaterials() {
        return materials;
    }

    public List<Award> getAwards() {
        return awards;
    }

    public List<Artifact> getWinArtifacts() {
        return winArtifacts;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTutorialLink() {
        return tutorialLink;
    }

    public void setTutorialLink(String tutorialLink) {
        this.tutorialLink = tutorialLink;
    }

    public long getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(long joinNum) {
        this.joinNum = joinNum;
    }

    public boolean getJoinAfterEnd() {
        return joinAfterEnd;
    }

    public void setJoinAfterEnd(boolean joinAfterEnd) {
        this.joinAfterEnd = joinAfterEnd;
    }

    public long getMaterialMainClass() {
        return materialMainClass;
    }

    public void setMaterialMainClass(long materialMainClass) {
        this.materialMainClass = materialMainClass;
    }

    public long getMaterialSubClass() {
        return materialSubClass;
    }

    public void setMaterialSubClass(long materialSubClass) {
        this.materialSubClass = materialSubClass;
    }

    public long getMaterialSpecialSubject() {
        return materialSpecialSubject;
    }

    public void setMaterialSpecialSubject(long materialSpecialSubject) {
        this.materialSpecialSubject = materialSpecialSubject;
    }

    public String getMaterialSsName() {
        return materialSsName;
    }

    public void setMaterialSsName(String materialSsName) {
        this.materialSsName = materialSsName;
    }

    public String getMaterialDesc() {
        return materialDesc;
    }

    public void setMaterialDesc(String materialDesc) {
        this.materialDesc = materialDesc;
    }

    public String getMaterialsJson() {
        return materialsJson;
    }

    public void setMaterialsJson(String materialsJson) {
        this.materialsJson = materialsJson;
    }

    public String getAwardTitle() {
        return awardTitle;
    }

    public void setAwardTitle(String awardTitle) {
        this.awardTitle = awardTitle;
    }

    public String getAwardDesc() {
        return awardDesc;
    }

    public void setAwardDesc(String awardDesc) {
        this.awardDesc = awardDesc;
    }

    public String getAwardsJson() {
        return awardsJson;
    }

    public void setAwardsJson(String awardsJson) {
        this.awardsJson = awardsJson;
    }

    public String getWinArtsJson() {
        return winArtsJson;
    }

    public void setWinArtsJson(String winArtsJson) {
        this.winArtsJson = winArtsJson;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Android uses this to rebuild Missions from a Parcel through the protected constructor, and
     * to allocate typed arrays.
     */
    public static final Creator<Mission> CREATOR = new Creator<Mission>() {
        @Override
        public Mission createFromParcel(Parcel source) {
            return new Mission(source);
        }

        @Override
        public Mission[] newArray(int size) {
            return new Mission[size];
        }
    };

    public double getWhRatio() {
        return whRatio;
    }

    public void setWhRatio(double whRatio) {
        this.whRatio = whRatio;
    }

    /**
     * Known ext-type values. mapExtType passes these through unchanged and maps any other value to
     * EXT_TYPE_NONE.
     */
    private static final int EXT_TYPE_SHOP = 0;
    private static final int EXT_TYPE_MISSION = 1;
    private static final int EXT_TYPE_ARTIFACT = 2;
    private static final int EXT_TYPE_LEADERBOARD = 3;
    private static final int EXT_TYPE_CROSS = 4;
    private static final int EXT_TYPE_NONE = Integer.MAX_VALUE;

    public int mapExtType(int remoteExtType) {
        switch (remoteExtType) {
            case EXT_TYPE_SHOP:
                return EXT_TYPE_SHOP;
            case EXT_TYPE_MISSION:
                return EXT_TYPE_MISSION;
            case EXT_TYPE_ARTIFACT:
                return EXT_TYPE_ARTIFACT;
            case EXT_TYPE_LEADERBOARD:
                return EXT_TYPE_LEADERBOARD;
            case EXT_TYPE_CROSS:
                return EXT_TYPE_CROSS;
            default:
                return EXT_TYPE_NONE;
        }
    }
}
