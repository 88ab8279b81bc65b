/*
 * Gson model of one business location: address, coordinates, contact details, photos, and a nested
 * LocationExtra carrying brand, order link, polygon points and store hours. Relative photo paths
 * are turned into full URLs against ApiConfig's default API URL when read. getPolygon turns
 * LocationExtra's points into Google Maps PolygonOptions, and isPointInPolygon tests a coordinate
 * against a Maps Polygon with an even-odd crossing count. LocationExtra, LocationPhotos, LatLong
 * and StoreTiming are non-static inner classes, so each instance holds a reference to an enclosing
 * BusinessLocation.
 */
package com.galberia.models;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.annotations.SerializedName;
import com.galberia.api.ApiConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessLocation implements Serializable {

    private static final long serialVersionUID = 8539493188520219097L;

    @SerializedName("business_id")
    private int businessId;

    @SerializedName("id")
    private int locationId;

    @SerializedName("name")
    private String name;

    /**
     * photoPath starts null, while most other text fields here start as empty strings.
     * getPhotoPath can therefore return null, and callers must allow for it.
     */
    @SerializedName("photo_path")
    private String photoPath = null;

    @SerializedName("distance")
    private String distance = "";

    @SerializedName("effective_validation_type")
    private String validationType = "";

    @SerializedName("address")
    private String address = "";

    /**
     * 0.0 is both the default and a real coordinate. From these fields alone, a location whose
     * latitude and longitude were never filled cannot be told apart from one at 0,0.
     */
    @SerializedName("latitude")
    private double latitude = 0.0;

    @SerializedName("longitude")
    private double longitude = 0.0;

    @SerializedName("phone_number")
    private String phoneNumber = "";

    @SerializedName("post_code")
    private String postalCode = "";

    private boolean selected;

    @SerializedName("cuisine_type")
    private String cuisineType;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("state")
    private String state;

    @SerializedName("pos_scanner_type")
    private String posScannerType;

    @SerializedName("location_extra")
    private LocationExtra locationExtra;

    @SerializedName("location_photos")
    private ArrayList<LocationPhotos> arrListlocationPhotos;

    private boolean isFav;

    @SerializedName("loc_email")
    private String loc_email;
    /**
     * This storeNumber is filled from store_number at the top level. LocationExtra keeps its own
     * storeNumber, filled from the same key inside location_extra.
     */
    @SerializedName("store_number")
    private String storeNumber = "";

    @SerializedName("store_tags")
    private String storeTags;

    public String getStoreNumber() {
        return storeNumber;
    }

    public void setStoreNumber(String storeNumber) {
        this.storeNumber = storeNumber;
    }

    public String getStoreTags() {
        return storeTags;
    }

    public void setStoreTags(String storeTags) {
        this.storeTags = storeTags;
    }

    public String getLoc_email() {
        return loc_email;
    }

    public void setLoc_email(String loc_email) {
        this.loc_email = loc_email;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getValidationType() {
        return validationType;
    }

    public void setValidationType(String validationType) {
        this.validationType = validationType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public String getCuisineType() {
        return cuisineType;
    }

    public void setCuisineType(String cuisineType) {
        this.cuisineType = cuisineType;
    }

    /**
     * Values that are already http or https URLs, and null, are returned as they are. Anything
     * else is treated as a path on the default API host, so "/photos/1.jpg" becomes the API base URL
     * followed by "/photos/1.jpg".
     */
    public String getPhotoPath() {
        if (photoPath == null || URLUtil.isNetworkUrl(photoPath))
            return photoPath;
        else
            return ApiConfig.getDefaultApiUrl() + photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * The city key is read and written through the cityName accessors.
     */
    public String getCityName() {
        return city;
    }

    public void setCityName(String cityName) {
        this.city = cityName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPOSScannerType() {
        return posScannerType;
    }

    public void setPOSScannerType(String posScannerType) {
        this.posScannerType = posScannerType;
    }

    public LocationExtra getLocationExtra() {
        return locationExtra;
    }

    public void setLocationExtra(LocationExtra locationExtra) {
        this.locationExtra = locationExtra;
    }

    public ArrayList<LocationPhotos> getArrListlocationPhotos() {
        return arrListlocationPhotos;
    }

    public void setArrListlocationPhotos(ArrayList<LocationPhotos> arrListlocationPhotos) {
        this.arrListlocationPhotos = arrListlocationPhotos;
    }

    /**
     * Returns null when there is no LocationExtra. Otherwise it adds one vertex per polygon entry,
     * in list order, so an empty list gives a PolygonOptions with no points. Each LatLong is
     * copied into a Maps LatLng as latitude, then longitude.
     */
    public PolygonOptions getPolygon() {
        PolygonOptions mPolygoneOptions = null;

        if (locationExtra != null) {
            mPolygoneOptions = new PolygonOptions();
            for (int i = 0; i < locationExtra.getPolygonArray().size(); i++) {
                mPolygoneOptions.add(new LatLng(locationExtra.getPolygonArray().get(i).getLatitude(), locationExtra.getPolygonArray().get(i).getLongitude()));
            }
        }
        return mPolygoneOptions;
    }

    /**
     * Checks whether the given point lies inside the given polygon (ray casting).
     */
    public Boolean isPointInPolygon(LatLong latLng, Polygon polygon) {
        Boolean isInPolygon = false;
        List<LatLng> arrPolygoneLatLong = polygon.getPoints();
        int intersectCount = 0;
        // Each edge runs from point j to point j+1, and the modulo closes the ring by joining the
        // last point back to the first. An edge counts when its ends lie on opposite sides of the
        // point's longitude and the edge's latitude at that longitude is at or above the point's
        // latitude. The count is therefore of edges crossed by a ray running from the point toward
        // higher latitudes.
        for (int j = 0; j < arrPolygoneLatLong.size(); j++) {
            // The longitude test comes first, and && stops evaluation when it fails. So the
            // division never runs for an edge whose ends share a longitude, where its denominator
            // would be zero.
            if ((
                    ((arrPolygoneLatLong.get(j).longitude >= latLng.getLongitude()) != (arrPolygoneLatLong.get((j + 1) % arrPolygoneLatLong.size()).longitude >= latLng.getLongitude())))
                    &&
                    (latLng.getLatitude() <= (arrPolygoneLatLong.get((j + 1) % arrPolygoneLatLong.size()).latitude - arrPolygoneLatLong.get(j).latitude) * (latLng.getLongitude() - arrPolygoneLatLong.get(j).longitude) / (arrPolygoneLatLong.get((j + 1) % arrPolygoneLatLong.size()).longitude - arrPolygoneLatLong.get(j).longitude) + arrPolygoneLatLong.get(j).latitude)
                    ) {
                intersectCount++;
            }
        }

        // Example: a square with corners (lat,lng) (0,0), (0,2), (2,2), (2,0) and the point (1,1).
        // The edge from (0,0) to (0,2) meets the point's longitude at latitude 0, below the point,
        // and is not counted. The edge from (2,2) to (2,0) meets it at latitude 2 and is counted.
        // The other two edges each share a longitude and are skipped, so the count of 1 means
        // inside. A polygon with no points gives 0, which reads as outside.
        isInPolygon = ((intersectCount % 2) == 1); // odd = inside, even = outside;

        return isInPolygon;
    }


    /**
     * Extra location data from location_extra. When an instance is created through its
     * constructor, its two lists start empty rather than null, so getPolygonArray and
     * getArrStoreTiming return an empty list until replaced.
     */
    public class LocationExtra implements Serializable {
        private static final long serialVersionUID = 4770343916174632747L;
        @SerializedName("brand")
        private String brand;
        @SerializedName("store_number")
        private String storeNumber;
        @SerializedName("online_order_url")
        private String orderOnlineUrl;
        @SerializedName("heading1")
        private String heading1 = "";
        @SerializedName("heading2")
        private String heading2 = "";
        @SerializedName("has_loyalty_program")
        @Deprecated
        private Boolean hasLoyaltyProgram;
        @SerializedName("delivery_coordinates")
        private String deliveryCoordinates = "";
        @SerializedName("opening_times")
        @Deprecated
        private String openingTime;

        private ArrayList<LatLong> arrPolygon = new ArrayList<LatLong>();

        @SerializedName("store_times")
        private ArrayList<StoreTiming> arrStoreTiming = new ArrayList<>();

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getHeading1() {
            return heading1;
        }

        public void setHeading1(String heading1) {
            this.heading1 = heading1;
        }

        public String getHeading2() {
            return heading2;
        }

        public void setHeading2(String heading2) {
            this.heading2 = heading2;
        }

        @Deprecated
        public Boolean hasLoyaltyProgram() {
            return hasLoyaltyProgram;
        }

        @Deprecated
        public void setHasLoyaltyProgram(Boolean hasLoyaltyProgram) {
            this.hasLoyaltyProgram = hasLoyaltyProgram;
        }

        public String getStoreNumber() {
            return storeNumber;
        }

        public void setStoreNumber(String storeNumber) {
            this.storeNumber = storeNumber;
        }

        public String getOnlineOrderUrl() {
            return orderOnlineUrl;
        }

        public void setOrderOnlineUrl(String orderOnlineUrl) {
            this.orderOnlineUrl = orderOnlineUrl;
        }

        public String getDeliveryCoordinates() {
            return deliveryCoordinates;
        }

        public void setDeliveryCoordinates(String deliveryCoordinates) {
            this.deliveryCoordinates = deliveryCoordinates;
        }

        public ArrayList<LatLong> getPolygonArray() {
            return arrPolygon;
        }

        public void setPolygonArray(ArrayList<LatLong> ployeglonArray) {
            this.arrPolygon = ployeglonArray;
        }

        public ArrayList<StoreTiming> getArrStoreTiming() {
            return arrStoreTiming;
        }

        public void setArrStoreTiming(ArrayList<StoreTiming> arrStoreTiming) {
            this.arrStoreTiming = arrStoreTiming;
        }

        /**
         * Turns the raw opening_times text into display lines. Entries are separated by newlines
         * or carets, and each must split on "~" into exactly three parts, which become
         * part0:part1-part2. For example, "Mon~9~5^Tue~9~6" gives the lines Mon:9-5 and Tue:9-6,
         * each followed by a newline. Entries with any other part count are dropped, and a null
         * field gives an empty string.
         */
        @Deprecated
        public String getOpeningTime() {
            if (openingTime == null) return "";
            // The field itself is overwritten with the trimmed, caret-free text, so calling this
            // getter changes what later serialization sees. A second call finds no carets and
            // gives the same result.
            openingTime = openingTime.trim().replaceAll("\\^", "\n");
            String openingTimeToReturn = "";
            String[] st = openingTime.split("\n");
            for (int i = 0; i < st.length; i++) {
                String[] hrs = st[i].split("~");
                if (hrs.length == 3) {
                    String openingTime = hrs[0] + ":" + hrs[1] + "-" + hrs[2];
                    openingTimeToReturn += openingTime + "\n";
                }
            }
            openingTimeToReturn.trim();
            return openingTimeToReturn;
        }

        public void setOpeningTime(String openingTime) {
            this.openingTime = openingTime;
        }

    }

    /**
     * One entry of location_photos: a type string and a photo URL.
     */
    public class LocationPhotos implements Serializable {
        private static final long serialVersionUID = -7537207694517085607L;

        @SerializedName("image_type")
        private String imageType;

        @SerializedName("photo_url")
        private String photoUrl;

        public String getImageType() {
            return imageType;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        /**
         * Same rule as getPhotoPath: network URLs and null pass through, and anything else is
         * appended to the default API URL.
         */
        public String getPhotoUrl() {
            if (photoUrl == null || URLUtil.isNetworkUrl(photoUrl))
                return photoUrl;
            else
                return ApiConfig.getDefaultApiUrl() + photoUrl;
        }

        public void setPhotoUrl(String photoUrl) {
            this.photoUrl = photoUrl;
        }
    }

    /**
     * A polygon vertex with boxed coordinates. The getters return double, so reading a null lat or
     * lng throws NullPointerException on unboxing.
     */
    public class LatLong implements Serializable {

        private static final long serialVersionUID = 75927938942294186L;
        private Double lat;
        private Double lng;

        public double getLatitude() {
            return lat;
        }

        public void setLatitude(Double latitude) {
            this.lat = latitude;
        }

        public double getLongitude() {
            return lng;
        }

        public void setLongitude(Double longitude) {
            this.lng = longitude;
        }

    }

    /**
     * One entry of store_times, with getters shaped for joining. getStartTime turns null into "",
     * and getEndTime returns "" for null or empty and otherwise prefixes " - ". So getStartTime()
     * + getEndTime() gives "09:00 - 17:00", or just "09:00" with no end time.
     */
    public class StoreTiming implements Serializable {
        private static final long serialVersionUID = -7780911799825531375L;

        @SerializedName("day")
        private String day;

        @SerializedName("start_time")
        private String startTime;

        @SerializedName("end_time")
        private String endTime;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getStartTime() {
            if (startTime == null) {
                return "";
            } else return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            if (TextUtils.isEmpty(endTime)) {
                return "";
            } else {
                return " - " + endTime;
            }

        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }

}
