/*
 * Gives the About page's texts, each looked up in LocalizedStrings by its English key.
 */
package de

import host.AppHost
import s4.LocalizedStrings

/** The texts of the About page. */
class AboutStrings {
    fun getBuildVersion(): String {
        val context = AppHost.instance().context
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // The translated "Version", a space, then the installed package's versionName.
        return LocalizedStrings.get("Version") + " " + info.versionName
    }

    fun getFacebookString() = LocalizedStrings.get("We are on Facebook")

    fun getForPdaString() = LocalizedStrings.get("Discuss on 4PDA")

    fun getMadeInRussia() = LocalizedStrings.get("Made in Russia")
}
