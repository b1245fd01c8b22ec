package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** Weather at a device's region: day and night weather texts and the temperature text. */
public class WeatherInfo implements Serializable {
    private String dayWeather;
    private String nightWeather;
    private String temperature;

    public String getDayWeather() { return dayWeather; }
    public void setDayWeather(String dayWeather) { this.dayWeather = dayWeather; }
    public String getNightWeather() { return nightWeather; }
    public void setNightWeather(String nightWeather) { this.nightWeather = nightWeather; }
    public String getTemperature() { return temperature; }
    public void setTemperature(String temperature) { this.temperature = temperature; }
}
