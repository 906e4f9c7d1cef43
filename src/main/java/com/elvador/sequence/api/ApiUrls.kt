/*
 * Builds the server endpoint URLs by joining a host, the "/sequence" base path, an empty path
 * suffix and fixed routes grouped under user, works and synthesis. They are computed once, when
 * the object is first used, and the host comes from the "sequence.server" system property if it is
 * set, otherwise from the built-in default.
 */
package com.elvador.sequence.api

object ApiUrls {
    /**
     * Reads the property on each call, but baseUrl calls it only during initialization, so setting
     * the property later does not change any URL.
     */
    fun host(own: String): String = System.getProperty("sequence.server") ?: own
    private val baseUrl = host("http://203.0.113.1:8080") + "/sequence"
    private val pathSuffix = ""

    val registerUrl = baseUrl+pathSuffix+"/user/register"
    val loginUrl = baseUrl+pathSuffix+"/user/login"
    private val logoutUrl = baseUrl+pathSuffix+"/user/logout"
    val refreshUrl = baseUrl+pathSuffix+"/user/refresh"
    val forgetUrl = baseUrl+pathSuffix+"/user/forget"
    val infoUrl = baseUrl+pathSuffix+"/user/info"
    val verifyUrl = baseUrl+pathSuffix+"/user/verify"

    val screenUrl = baseUrl+pathSuffix+"/works/screen"
    /**
     * preludeUrl and versionUrl leave out pathSuffix, so they match the others only while the
     * suffix stays empty.
     */
    val preludeUrl = baseUrl+"/works/prelude"
    val catalogUrl = baseUrl+pathSuffix+"/works/catalog"
    val collectUrl = baseUrl+pathSuffix+"/works/collect"
    val collectsUrl = baseUrl+pathSuffix+"/works/collects"
    val readUrl = baseUrl+pathSuffix+"/works/read"
    val buyUrl = baseUrl+pathSuffix+"/works/buy"
    val rewardUrl = baseUrl+pathSuffix+"/works/reward"
    val renewsUrl = baseUrl+pathSuffix+"/works/renews"
    val renewUrl = baseUrl+pathSuffix+"/works/renew"
    val fractionUrl = baseUrl+pathSuffix+"/works/fraction"
    val reportUrl = baseUrl+pathSuffix+"/works/report"
    val compareUrl = baseUrl+pathSuffix+"/works/compare"
    val releaseUrl = baseUrl+pathSuffix+"/works/release"
    val detailUrl = baseUrl+pathSuffix+"/works/detail"
    val jointsUrl = baseUrl+pathSuffix+"/works/joints"
    val creationUrl = baseUrl+pathSuffix+"/works/creation"


    private val rootUrl = baseUrl+pathSuffix
    val messageUrl = baseUrl+pathSuffix+"/synthesis/message"
    val chartUrl = baseUrl+pathSuffix+"/synthesis/chart"
    val versionUrl = baseUrl+"/synthesis/version"
    val integralUrl = baseUrl+pathSuffix+"/synthesis/integral"
}
