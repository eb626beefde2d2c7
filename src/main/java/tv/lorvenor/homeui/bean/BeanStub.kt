package tv.lorvenor.homeui.bean

/**
 * @Description: 内部使用bean存放
 */
class BeanStub
