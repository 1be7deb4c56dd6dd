package login.config.model

/**
 * 一种登录方式（页面码、名称、图标、排序）
 */
class LoginTypeItem(
    var type: Int,
    var name: String,
    var iconId: Int,
    var index: Int
)
