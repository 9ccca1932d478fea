/*
 * Turns JSON response text from a device-management web API into typed results: device lists,
 * device detail, brightness and on/off schedules, setting outcomes, user info, program lists and
 * new-program ids. Every public method parses the text, reads the outer "Data" object, takes its
 * "success" flag and "errors" text, and either builds a model from "data" or passes "data" to
 * getApiErrorModel on failure. Each one returns an AuthResult of (model, apiError, success flag,
 * error text). A JSONException anywhere becomes an AuthResult with null model, null error, false
 * and a prefixed message. getSize is shared by every parser that reads a "WIDTHxHEIGHT" size
 * field.
 */
package com.fenvinor.applibs.InternetVersion.util;

import com.fenvinor.applibs.InternetVersion.entity.AuthResult;
import com.fenvinor.applibs.InternetVersion.model.ApiErrorModel;
import com.fenvinor.applibs.InternetVersion.model.DeviceDetailModel;
import com.fenvinor.applibs.InternetVersion.model.DeviceModel;
import com.fenvinor.applibs.InternetVersion.model.InetBrightModel;
import com.fenvinor.applibs.InternetVersion.model.InetSwitchModel;
import com.fenvinor.applibs.InternetVersion.model.ProgramViewModel;
import com.fenvinor.applibs.InternetVersion.model.SettingResultModel;
import com.fenvinor.applibs.InternetVersion.model.UserInfoModel;
import com.fenvinor.applibs.InternetVersion.model.program.NewProgramModel;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.entity.enumeration.InetApiError;
import com.fenvinor.applibs.entity.enumeration.InetDeviceType;
import com.fenvinor.applibs.entity.enumeration.InternetAccess;
import com.fenvinor.applibs.entity.enumeration.ProgramStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DeviceListHelp
 * @Description:显示设备列表助手类
 */
public class DeviceListHelp {

    /**
     * @param json
     * @return AuthResult<List<DeviceModel>> 设备列表
     * @Title: getDeviceList
     * @Description: 从返回的json数据中解析卡片列表信息
     */
    public static AuthResult<List<DeviceModel>> getDeviceList(String json) {
        // Defaults returned when the response parses but holds no usable list: null list, null
        // error, false and an empty error text.
        List<DeviceModel> deviceList = null;
        ApiErrorModel apiError = null;
        boolean isQuerySuc = false;
        String errDes = "";
        try {
            // The JSONObject constructor throws JSONException on malformed text, which the catch
            // below turns into a failed result.
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                // getJSONObject throws when the key is absent or not an object, so a missing
                // "Data" ends in the catch rather than skipping this block.
                JSONObject taskReturnInfo = jsonObject.getJSONObject("Data");
                if (taskReturnInfo != null) {
                    // "data" is fetched before "success" is checked, so it must be an object in
                    // both outcomes; on failure this same object is handed to getApiErrorModel.
                    JSONObject queryData = taskReturnInfo.getJSONObject("data");
                    isQuerySuc = taskReturnInfo.getBoolean("success");
                    // "errors" is read whatever the outcome, so the returned error text is the
                    // server's text even when success is true.
                    errDes = taskReturnInfo.getString("errors");
                    if (isQuerySuc) {
                        if (queryData != null) {
                            JSONArray list = queryData.getJSONArray("list");
                            if (list != null) {
                                // The list is created once the array is found, so an empty "list"
                                // array yields an empty list rather than null.
                                deviceList = new ArrayList<>();
                                for (int i = 0; i < list.length(); ++i) {
                                    JSONObject jsonObj = list.getJSONObject(i);
                                    String guid = jsonObj.getString("GUID");
                                    String id = jsonObj.getString("ID");
                                    String name = jsonObj.getString("Name");
                                    String typeString = jsonObj.getString("Type");
                                    // "Type" arrives as text holding an integer, e.g. "2" becomes
                                    // 2 before the enum lookup; non-numeric text throws
                                    // NumberFormatException, which is not a JSONException and so
                                    // leaves this method uncaught.
                                    InetDeviceType type = InetDeviceType.mapIntToValue(Integer.parseInt(typeString));
                                    String branch = jsonObj.getString("BranchName");
                                    Date updateTime = DateUtils.stringToDate(jsonObj.getString("UpdateTime"), "yyyy-MM-dd HH:mm:ss");
                                    String onlineString = jsonObj.getString("Online");
                                    String versionString = jsonObj.getString("Version");
                                    // The key must match the server exactly as written; a value
                                    // such as "1920x1080" gives width 1920 here and height 1080 on
                                    // the next line.
                                    int width = getSize(jsonObj.getString("SezeString"))[0];
                                    int height = getSize(jsonObj.getString("SezeString"))[1];
                                    boolean isScreenOn = jsonObj.getBoolean("IsScreenOn");
                                    // One unreadable item (missing key, wrong type) throws and
                                    // discards the whole list through the catch, so no partial
                                    // list is ever returned.
                                    DeviceModel currentPlayCard = new DeviceModel(guid, id, name, type, branch, updateTime, onlineString, versionString, width, height, isScreenOn);
                                    deviceList.add(currentPlayCard);
                                }
                            }
                        }
                    } else {
                        //如果执行失败
                        apiError = getApiErrorModel(queryData);
                    }
                }
            }
            // Success gives the list and a null error; failure gives a null list and the parsed
            // error, both with the server's "errors" text.
            return new AuthResult<>(deviceList, apiError, isQuerySuc, errDes);
        } catch (JSONException e) {
            // Any JSON problem, including in a single list item, replaces the whole result with
            // null data and a message prefixed to the parser's own text.
            isQuerySuc = false;
            errDes = "JSON解析错误:" + e.getLocalizedMessage();
            return new AuthResult<>(null, null, isQuerySuc, errDes);
        }
    }

    /**
     * @param json
     * @return AuthResult<List<DeviceModel>> 设备列表
     * @Title: getAllSimplyDeviceList
     * @Description:从返回的json数据中解析用户下所有设备的简要信息
     */
    public static AuthResult<List<DeviceModel>> getAllSimplyDeviceList(String json) {
        // Same envelope handling as getDeviceList; only the per-item keys and the model
        // constructor differ.
        List<DeviceModel> playCardList = null;
        ApiErrorModel apiError = null;
        boolean isQuerySuc = false;
        String errDes = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONObject taskReturnInfo = jsonObject.getJSONObject("Data");
                if (taskReturnInfo != null) {
                    JSONObject queryData = taskReturnInfo.getJSONObject("data");
                    isQuerySuc = taskReturnInfo.getBoolean("success");
                    errDes = taskReturnInfo.getString("errors");
                    if (isQuerySuc) {
                        if (queryData != null) {
                            JSONArray list = queryData.getJSONArray("list");
                            if (list != null) {
                                playCardList = new ArrayList<>();
                                for (int i = 0; i < list.length(); ++i) {
                                    JSONObject jsonObj = list.getJSONObject(i);
                                    // Keys differ in case and name from getDeviceList ("Guid",
                                    // "SerialNumber", "Size"), and branch, update time, version
                                    // and screen state are not read.
                                    String guid = jsonObj.getString("Guid");
                                    String serialNumber = jsonObj.getString("SerialNumber");
                                    String name = jsonObj.getString("Name");
                                    String typeString = jsonObj.getString("Type");
                                    InetDeviceType type = InetDeviceType.mapIntToValue(Integer.parseInt(typeString));
                                    String onlineString = jsonObj.getString("Online");
                                    int width = getSize(jsonObj.getString("Size"))[0];
                                    int height = getSize(jsonObj.getString("Size"))[1];
                                    // Uses the shorter DeviceModel constructor with seven values,
                                    // so fields read only by getDeviceList are not set here.
                                    DeviceModel device = new DeviceModel(guid, serialNumber, name, type, onlineString, width, height);
                                    playCardList.add(device);

                                }
                            }
                        }
                    } else {
                        //如果执行失败
                        apiError = getApiErrorModel(queryData);
                    }
                }
            }
            // Success with a "list" array gives the list; failure gives null plus the error model.
            return new AuthResult<>(playCardList, apiError, isQuerySuc, errDes);
        } catch (JSONException e) {
            isQuerySuc = false;
            errDes = "JSON解析错误:" + e.getLocalizedMessage();
            return new AuthResult<>(null, null, isQuerySuc, errDes);
        }
    }

    /**
     * @param json
     * @return AuthResult<DeviceDetailModel> 设备详细信息
     * @Title: getDeviceDetail
     * @Description:处理设备的详细信息
     */
    public static AuthResult<DeviceDetailModel> getDeviceDetail(String json) {
        // Returns a single detail object, not a list; it stays null when success is false.
        DeviceDetailModel deviceDetail = null;
        ApiErrorModel apiError = null;
        boolean isQuerySuc = false;
        String errDes = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONObject taskReturnInfo = jsonObject.getJSONObject("Data");
                if (taskReturnInfo != null) {
                    // "data" must be an object in both outcomes because it is read before the
                    // branch on success.
                    JSONObject queryData = taskReturnInfo.getJSONObject("data");
                    isQuerySuc = taskReturnInfo.getBoolean("success");
                    errDes = taskReturnInfo.getString("errors");
                    if (isQuerySuc) {
                        if (queryData != null) {
                            // Fields come straight from "data" with no "list" wrapper; every key
                            // here is required, and a missing one sends the call to the catch.
                            String strGuid = queryData.getString("DeviceGUID");
                            String strDeviceID = queryData.getString("DeviceID");
                            String strName = queryData.getString("DeviceName");
                            String strVersion = queryData.getString("Version");
                            String strOnlineString = queryData.getString("OnlineString");
                            // Both the textual "OnlineString" and the boolean "OnlineStatus" are
                            // kept in the model.
                            boolean isOnline = queryData.getBoolean("OnlineStatus");
                            // The network mode arrives as an int and is converted with
                            // InternetAccess.getNetworkType.
                            int intType = queryData.getInt("InternetAccess");
                            InternetAccess.Type netType = InternetAccess.getNetworkType(intType);
                            int width = getSize(queryData.getString("SezeString"))[0];
                            int height = getSize(queryData.getString("SezeString"))[1];
                            // Free space is kept as the server's text and not parsed into a
                            // number.
                            String strSpaceSize = queryData.getString("DeviceFreeSpaceSize");
                            String strCameraId = queryData.getString("CameraId");
                            deviceDetail = new DeviceDetailModel(strGuid, strDeviceID, strName, strVersion, strOnlineString, isOnline, netType, width, height, strSpaceSize, strCameraId);
                        }
                    } else {
                        //如果执行失败
                        apiError = getApiErrorModel(queryData);
                    }
                }
            }
            // Same return contract as the other parsers: detail or null, error model or null,
            // success flag and error text.
            return new AuthResult<>(deviceDetail, apiError, isQuerySuc, errDes);
        } catch (JSONException e) {
            isQuerySuc = false;
            errDes = "JSON解析错误:" + e.getLocalizedMessage();
            return new AuthResult<>(null, null, isQuerySuc, errDes);
        }
    }

    /**
     * Parses brightness settings for two network cards, each with a default level, a "plot" value
     * and a list of timed custom brightness entries.
     */
    public static AuthResult<InetBrightModel> getDeviceBright(String json) {
        // Starts as an empty instance rather than null, so a parsed response with success false
        // returns this empty model; only the catch returns null data.
        InetBrightModel inetBrightModel = new InetBrightModel();
        ApiErrorModel apiError = null;
        boolean isQuerySuc = false;
        String errDes = "";

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONObject taskReturnInfo = jsonObject.getJSONObject("Data");
                if (taskReturnInfo != null) {
                    JSONObject queryData = taskReturnInfo.getJSONObject("data");
                    isQuerySuc = taskReturnInfo.getBoolean("success");
                    errDes = taskReturnInfo.getString("errors");
                    if (isQuerySuc) {
                        if (queryData != null) {
                            // Read before the cards and passed to the final model unchanged.
                            boolean distinguishNetworkProt = queryData.getBoolean("distinguishNetworkProt");
                            // Both card objects must be present, since getJSONObject throws for a
                            // missing key and the whole call then ends in the catch.
                            JSONObject netCard1 = queryData.getJSONObject("netCard1");
                            JSONObject netCard2 = queryData.getJSONObject("netCard2");

                            InetBrightModel.NetcardBrightInfo netcardBrightInfo1 = null;
                            InetBrightModel.NetcardBrightInfo netcardBrightInfo2 = null;

                            if (netCard1 != null) {
                                // "defaultBright" and "plot" must be ints, and "customerBright"
                                // must be an array, possibly empty, for the card to parse.
                                int defaultBright = netCard1.getInt("defaultBright");
                                int plot = netCard1.getInt("plot");
                                List<InetBrightModel.CustomBrightItem> customBrightItemList = new ArrayList<>();
                                JSONArray toptList = netCard1.getJSONArray("customerBright");
                                for (int i = 0; i < toptList.length(); ++i) {
                                    JSONObject jsonObj = toptList.getJSONObject(i);
                                    // Times carry only a clock part in "HH:mm:ss" form, e.g.
                                    // "08:30:00", so the resulting Date has no meaningful day.
                                    Date startDate = DateUtils.stringToDate(jsonObj.getString("startTime"), "HH:mm:ss");
                                    Date endDate = DateUtils.stringToDate(jsonObj.getString("endTime"), "HH:mm:ss");
                                    int brightPrecent = jsonObj.getInt("brightNess");
                                    boolean isCheck = jsonObj.getBoolean("check");
                                    // The inner-class instance is created through the placeholder
                                    // model from the start of the method, so its enclosing
                                    // instance is that placeholder, not the model built at the
                                    // end.
                                    InetBrightModel.CustomBrightItem customBrightItem = inetBrightModel.new CustomBrightItem(isCheck, brightPrecent, startDate, endDate);
                                    customBrightItemList.add(customBrightItem);
                                }
                                // Bundles the default level, "plot" and the parsed entries for
                                // card 1.
                                netcardBrightInfo1 = inetBrightModel.new NetcardBrightInfo(defaultBright, plot, customBrightItemList);
                            }
                            if (netCard2 != null) {
                                // Same steps as card 1, applied to "netCard2".
                                int defaultBright = netCard2.getInt("defaultBright");
                                int plot = netCard2.getInt("plot");
                                List<InetBrightModel.CustomBrightItem> customBrightItemList = new ArrayList<>();
                                JSONArray toptList = netCard2.getJSONArray("customerBright");
                                for (int i = 0; i < toptList.length(); ++i) {
                                    JSONObject jsonObj = toptList.getJSONObject(i);
                                    Date startDate = DateUtils.stringToDate(jsonObj.getString("startTime"), "HH:mm:ss");
                                    Date endDate = DateUtils.stringToDate(jsonObj.getString("endTime"), "HH:mm:ss");
                                    int brightPrecent = jsonObj.getInt("brightNess");
                                    boolean isCheck = jsonObj.getBoolean("check");
                                    InetBrightModel.CustomBrightItem customBrightItem = inetBrightModel.new CustomBrightItem(isCheck, brightPrecent, startDate, endDate);
                                    customBrightItemList.add(customBrightItem);
                                }
                                netcardBrightInfo2 = inetBrightModel.new NetcardBrightInfo(defaultBright, plot, customBrightItemList);
                            }
                            // Replaces the placeholder with the real model holding both cards and
                            // the "distinguishNetworkProt" flag.
                            inetBrightModel = new InetBrightModel(distinguishNetworkProt, netcardBrightInfo1, netcardBrightInfo2);
                        }
                    } else {
                        //如果执行失败
                        apiError = getApiErrorModel(queryData);
                    }
                }
            }
            // On success the model holds both cards; on failure the empty placeholder and the
            // parsed error are returned.
            return new AuthResult<>(inetBrightModel, apiError, isQuerySuc, errDes);
        } catch (JSONException e) {
            isQuerySuc = false;
            errDes = "JSON解析错误:" + e.getLocalizedMessage();
            return new AuthResult<>(null, null, isQuerySuc, errDes);
        }
    }

    /**
     * Parses a list of timed on/off entries into an InetSwitchModel.
     */
    public static AuthResult<InetSwitchModel> getDeviceSwitch(String json) {
        // Empty placeholder as in getDeviceBright: a failed but well-formed response returns it
        // instead of null.
        InetSwitchModel inetSwitchModel = new InetSwitchModel();
        ApiErrorModel apiError = null;
        boolean isQuerySuc = false;
        String errDes = "";

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONObject taskReturnInfo = jsonObject.getJSONObject("Data");
                if (taskReturnInfo != null) {
                    // "success" is read before "data" because "data" is an array on success and an
                    // object on failure, so it is fetched inside each branch with the matching
                    // getter.
                    isQuerySuc = taskReturnInfo.getBoolean("success");
                    errDes = taskReturnInfo.getString("errors");
                    if (isQuerySuc) {
                        JSONArray queryData = taskReturnInfo.getJSONArray("data");
                        if (queryData != null) {
                            List<InetSwitchModel.TimeSwitchNews> timeSwitchList = new ArrayList<>();
                            for (int i = 0; i < queryData.length(); ++i) {
                                JSONObject jsonObj = queryData.getJSONObject(i);

                                // Each entry has an enable flag "en" and clock times "on" and
                                // "off" in "HH:mm:ss" form.
                                boolean isEnable = jsonObj.getBoolean("en");
                                Date startDate = DateUtils.stringToDate(jsonObj.getString("on"), "HH:mm:ss");
                                Date endDate = DateUtils.stringToDate(jsonObj.getString("off"), "HH:mm:ss");

                                // Created through the placeholder instance, so the entries'
                                // enclosing instance is the placeholder, not the model built after
                                // the loop.
                                InetSwitchModel.TimeSwitchNews timeSwitchNews = inetSwitchModel.new TimeSwitchNews(isEnable, startDate, endDate);
                                timeSwitchList.add(timeSwitchNews);

                            }
                            // An empty "data" array still produces a model, holding an empty list.
                            inetSwitchModel = new InetSwitchModel(timeSwitchList);
                        }
                    } else {
                        //如果执行失败

                        JSONObject queryData = taskReturnInfo.getJSONObject("data");
                        // On failure "data" must be an object; if it is an array, getJSONObject
                        // throws and the call ends in the catch.
                        apiError = getApiErrorModel(queryData);
                    }
                }
            }
            // Returns the built model on success or the placeholder with the error model on
            // failure.
            return new AuthResult<>(inetSwitchModel, apiError, isQuerySuc, errDes);
        } catch (JSONException e) {
            isQuerySuc = false;
            errDes = "JSON解析错误:" + e.getLocalizedMessage();
            return new AuthResult<>(null, null, isQuerySuc, errDes);
        }
    }

    /**
     * @param json
     * @return AuthResult<SettingResultModel> 设置结果
     * @Title: setDeviceFunc
     * @Description:从返回结果中判断是否设置成功
     */
    public static AuthResult<SettingResultModel> setDeviceFunc(String json) {
        // Stays null unless the server reports success.
        SettingResultModel settingResult = null;
        ApiErrorModel apiError = null;
        boolean isQuerySuc = false;
        String errDes = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                // "Data" itself carries "success", "errors" and "data" here, with no nested data
                // container.
                JSONObject queryData = jsonObject.getJSONObject("Data");
                if (queryData != null) {
                    isQuerySuc = queryData.getBoolean("success");
                    errDes = queryData.getString("errors");
                    if (isQuerySuc) {
                        // On success "data" is a boolean, so success true with data false is a
                        // possible and distinct outcome, kept in SettingResultModel.
                        boolean data = queryData.getBoolean("data");
                        settingResult = new SettingResultModel(data);
                    } else {
                        //如果执行失败
                        JSONObject errorData = queryData.getJSONObject("data");
                        // On failure "data" must instead be an error object for getApiErrorModel.
                        apiError = getApiErrorModel(errorData);
                    }
                }
            }
            // The caller must check both the success flag and the model's boolean to know whether
            // the setting took effect.
            return new AuthResult<>(settingResult, apiError, isQuerySuc, errDes);
        } catch (JSONException e) {
            isQuerySuc = false;
            errDes = "JSON解析错误:" + e.getLocalizedMessage();
            return new AuthResult<>(null, null, isQuerySuc, errDes);
        }
    }

    /**
     * @param json
     * @return AuthResult<UserInfoModel> 用户个人信息
     * @Title: getUserLoginInfoc
     * @Description:获取详细用户个人信息
     */
    public static AuthResult<UserInfoModel> getUserLoginInfoc(String json) {
        // Stays null unless success is true and "data" parses.
        UserInfoModel userInfoModel = null;
        ApiErrorModel apiError = null;
        boolean isQuerySuc = false;
        String errDes = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                // Holds "success", "errors" and "data" directly, as in setDeviceFunc.
                JSONObject queryMainData = jsonObject.getJSONObject("Data");
                if (queryMainData != null) {
                    isQuerySuc = queryMainData.getBoolean("success");
                    errDes = queryMainData.getString("errors");
                    if (isQuerySuc) {
                        // "data" is read only after success is known, so on success it must be an
                        // object with all four user keys.
                        JSONObject queryData = queryMainData.getJSONObject("data");
                        if (queryData != null) {
                            String strCompany = queryData.getString("CompanyName");
                            // The key is matched exactly as written, so the server must send it
                            // with this spelling.
                            String strEmail = queryData.getString("Emali");
                            String strPhone = queryData.getString("PhoneNumber");
                            String strUserName = queryData.getString("UserName");
                            // Constructor order differs from read order: user name comes first,
                            // then company, email and phone.
                            userInfoModel = new UserInfoModel(strUserName, strCompany, strEmail, strPhone);
                        }
                    } else {
                        //如果执行失败
                        JSONObject queryData = queryMainData.getJSONObject("data");
                        // On failure "data" must be an error object; its fields feed
                        // getApiErrorModel.
                        apiError = getApiErrorModel(queryData);
                    }
                }
            }
            // Same four-part result as every other parser.
            return new AuthResult<>(userInfoModel, apiError, isQuerySuc, errDes);
        } catch (JSONException e) {
            isQuerySuc = false;
            errDes = "JSON解析错误:" + e.getLocalizedMessage();
            return new AuthResult<>(null, null, isQuerySuc, errDes);
        }
    }


    /**
     * Parses a page of programs from "data"."list" into view models.
     */
    public static AuthResult<List<ProgramViewModel>> getProgramList(String json) {
        List<ProgramViewModel> programList = null;
        ApiErrorModel apiError = null;
        boolean isQuerySuc = false;
        String errDes = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONObject taskReturnInfo = jsonObject.getJSONObject("Data");
                if (taskReturnInfo != null) {
                    // Fetched before the success check, so "data" must be an object whether or not
                    // the call succeeded.
                    JSONObject queryData = taskReturnInfo.getJSONObject("data");
                    isQuerySuc = taskReturnInfo.getBoolean("success");
                    errDes = taskReturnInfo.getString("errors");
                    if (isQuerySuc) {
                        if (queryData != null) {
                            JSONArray programItemArray = queryData.getJSONArray("list");
                            if (programItemArray != null) {
                                programList = new ArrayList<>();
                                for (int i = 0; i < programItemArray.length(); ++i) {
                                    JSONObject jsonObj = programItemArray.getJSONObject(i);
                                    // Program "ID" must be an int, unlike the device lists where
                                    // IDs are kept as text.
                                    int id = jsonObj.getInt("ID");
                                    String catenl = jsonObj.getString("Catena");
                                    String name = jsonObj.getString("Name");
                                    // "Size" such as "64x32" gives width 64 and height 32; a value
                                    // with no "x" gives height 0.
                                    int width = getSize(jsonObj.getString("Size"))[0];
                                    int height = getSize(jsonObj.getString("Size"))[1];

                                    String creator = jsonObj.getString("Creator");
                                    String programGuid = jsonObj.getString("ProgramGuid");
                                    // Both timestamps use the full "yyyy-MM-dd HH:mm:ss" form,
                                    // e.g. "2020-01-01 12:00:00" style text.
                                    Date lastModified = DateUtils.stringToDate(jsonObj.getString("LastModified"), "yyyy-MM-dd HH:mm:ss");
                                    Date createDate = DateUtils.stringToDate(jsonObj.getString("CreateDate"), "yyyy-MM-dd HH:mm:ss");
                                    // The int "Status" is mapped through
                                    // ProgramStatus.getProgramStatus.
                                    ProgramStatus status = ProgramStatus.getProgramStatus(jsonObj.getInt("Status"));
                                    // Ten values go into the view model; the GUID is passed last
                                    // although read earlier.
                                    ProgramViewModel program = new ProgramViewModel(id, catenl, name, creator, lastModified, createDate, width, height, status, programGuid);
                                    programList.add(program);
                                }
                            }
                        }
                    } else {
                        //如果执行失败
                        apiError = getApiErrorModel(queryData);
                    }
                }
            }
            // List on success, null list plus error model on failure.
            return new AuthResult<>(programList, apiError, isQuerySuc, errDes);
        } catch (JSONException e) {
            isQuerySuc = false;
            errDes = "JSON解析错误:" + e.getLocalizedMessage();
            return new AuthResult<>(null, null, isQuerySuc, errDes);
        }
    }

    /**
     * Same item parsing as getProgramList, but the program array is "data" itself instead of
     * "data"."list".
     */
    public static AuthResult<List<ProgramViewModel>> getMatchProgramList(String json) {
        List<ProgramViewModel> programList = null;
        ApiErrorModel apiError = null;
        boolean isQuerySuc = false;
        String errDes = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONObject taskReturnInfo = jsonObject.getJSONObject("Data");
                if (taskReturnInfo != null) {
                    isQuerySuc = taskReturnInfo.getBoolean("success");
                    errDes = taskReturnInfo.getString("errors");
                    if (isQuerySuc) {
                        // On success "data" must be an array; getJSONArray throws otherwise and
                        // the call ends in the catch.
                        JSONArray programItemArray = taskReturnInfo.getJSONArray("data");
                        if (programItemArray != null) {
                            // An empty array yields an empty list, not null.
                            programList = new ArrayList<>();
                            for (int i = 0; i < programItemArray.length(); ++i) {
                                JSONObject jsonObj = programItemArray.getJSONObject(i);
                                int id = jsonObj.getInt("ID");
                                String catenl = jsonObj.getString("Catena");
                                String name = jsonObj.getString("Name");
                                int width = getSize(jsonObj.getString("Size"))[0];
                                int height = getSize(jsonObj.getString("Size"))[1];

                                String creator = jsonObj.getString("Creator");
                                String programGuid = jsonObj.getString("ProgramGuid");
                                Date lastModified = DateUtils.stringToDate(jsonObj.getString("LastModified"), "yyyy-MM-dd HH:mm:ss");
                                Date createDate = DateUtils.stringToDate(jsonObj.getString("CreateDate"), "yyyy-MM-dd HH:mm:ss");
                                ProgramStatus status = ProgramStatus.getProgramStatus(jsonObj.getInt("Status"));
                                ProgramViewModel program = new ProgramViewModel(id, catenl, name, creator, lastModified, createDate, width, height, status, programGuid);
                                programList.add(program);

                            }
                        }
                    } else {
                        //如果执行失败
                        JSONObject queryData = taskReturnInfo.getJSONObject("data");
                        // On failure "data" is read again as an object, so its shape depends on
                        // the outcome.
                        apiError = getApiErrorModel(queryData);
                    }
                }
            }
            // List on success, null list plus error model on failure.
            return new AuthResult<>(programList, apiError, isQuerySuc, errDes);
        } catch (JSONException e) {
            isQuerySuc = false;
            errDes = "JSON解析错误:" + e.getLocalizedMessage();
            return new AuthResult<>(null, null, isQuerySuc, errDes);
        }
    }


    /**
     * Parses the identifiers returned for a newly created program.
     */
    public static AuthResult<NewProgramModel> getNewProgram(String json) {
        NewProgramModel newProgramModel = null;
        ApiErrorModel apiError = null;
        boolean isQuerySuc = false;
        String errDes = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject != null) {
                JSONObject taskReturnInfo = jsonObject.getJSONObject("Data");
                if (taskReturnInfo != null) {
                    isQuerySuc = taskReturnInfo.getBoolean("success");
                    errDes = taskReturnInfo.getString("errors");
                    // Read before branching, so "data" must be an object in both outcomes.
                    JSONObject queryData = taskReturnInfo.getJSONObject("data");
                    if (isQuerySuc) {
                        if (queryData != null) {
                            // "Id" is an int and "ProgramId" text; both are required when success
                            // is true.
                            int Id = queryData.getInt("Id");
                            String programId = queryData.getString("ProgramId");
                            newProgramModel = new NewProgramModel(Id, programId);
                        }
                    } else {
                        //如果执行失败
                        apiError = getApiErrorModel(queryData);
                    }
                }
            }
            // Model on success; null model with the error model on failure.
            return new AuthResult<>(newProgramModel, apiError, isQuerySuc, errDes);
        } catch (JSONException e) {
            isQuerySuc = false;
            errDes = "JSON解析错误:" + e.getLocalizedMessage();
            return new AuthResult<>(null, null, isQuerySuc, errDes);
        }
    }

    /**
    * @Title: getApiErrorModel
    * @Description: 从返回的json数据中解析出错误信息
    */
    private static ApiErrorModel getApiErrorModel(JSONObject errorData) {
        // Stays null if any field below fails, and that null is what the caller receives.
        ApiErrorModel apiError = null;
        try {
            // The numeric "ApiError" code is converted to the InetApiError enum; all four keys
            // must be present with these types.
            InetApiError apiErrorEnum = InetApiError.mapIntToValue(errorData.getInt("ApiError"));
            String errorString = errorData.getString("Error");
            boolean isAuth = errorData.getBoolean("IsAuthed");
            // "UserId" must be an int.
            int userID = errorData.getInt("UserId");
            apiError = new ApiErrorModel(apiErrorEnum, errorString, isAuth, userID);
        } catch (JSONException e) {
            // 字段缺失时返回 null
        }
        // A null result means one of the four fields was missing or of the wrong type; callers
        // store it as-is, so a failed AuthResult can carry a null error model.
        return apiError;

    }

    /**
     * Splits a size text into width and height; each parser calls it once per dimension and takes
     * element 0 or 1.
     */
    private static int[] getSize(String sizeString) {
        // Splits on lowercase "x" at most once, e.g. "1920x1080" gives "1920" and "1080"; with
        // "1920x1080x2" the second part is "1080x2" and parsing it throws.
        String resulSize[] = sizeString.split("x", 2);
        if (resulSize.length == 2) {
            // Trimming allows spaces around the separator, so "1920 x 1080" also gives 1920 and
            // 1080; any non-numeric part throws NumberFormatException, which the parsers do not
            // catch because they catch only JSONException.
            return new int[]{Integer.parseInt(resulSize[0].trim()), Integer.parseInt(resulSize[1].trim())};
        } else {
            // A text with no "x", e.g. "1920", gives width 1920 and height 0.
            return new int[]{Integer.parseInt(resulSize[0].trim()), 0};//只有宽度时高度取0
        }
    }

}
