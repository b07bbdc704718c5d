package n8

/** The ad network the build shows rewarded videos from. */
enum class AdNetwork {
    ADMOB,
    HUAWEI,
    YANDEX
}
