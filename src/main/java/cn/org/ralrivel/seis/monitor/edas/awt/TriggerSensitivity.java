/*
 * Holds eight public short trigger parameters, with a constructor that narrows ints and a
 * field-by-field comparison.
 */
package cn.org.ralrivel.seis.monitor.edas.awt;

public class TriggerSensitivity
{
    public TriggerSensitivity()
    {
    }

    /**
     * Each int is narrowed by a cast that keeps the low 16 bits, so 40000 is stored as -25536.
     */
    public TriggerSensitivity(int LonWin, int ShoWin, int ValWin,
                              int TrigValu, int EndWin, int ValiValu,
                              int MaxLen, int EndValu)
    {
        this.LonWin = (short) LonWin;
        this.ShoWin = (short) ShoWin;
        this.ValWin = (short) ValWin;
        this.TrigValu = (short) TrigValu;
        this.EndWin = (short) EndWin;
        this.ValiValu = (short) ValiValu;
        this.MaxLen = (short) MaxLen;
        this.EndValu = (short) EndValu;
    }

    /**
     * Returns true only when all eight fields match, and a null argument throws
     * NullPointerException. The TriggerSensitivity parameter makes this an overload of
     * Object.equals, chosen only when the argument's static type is TriggerSensitivity.
     */
    public boolean equals(TriggerSensitivity obj)
    {
        if (LonWin == obj.LonWin &&
            ShoWin == obj.ShoWin &&
            ValWin == obj.ValWin &&
            TrigValu == obj.TrigValu &&
            EndWin == obj.EndWin &&
            ValiValu == obj.ValiValu &&
            MaxLen == obj.MaxLen &&
            EndValu == obj.EndValu)
            return true;
        else
            return false;
    }



    public short LonWin;    //长窗口
    public short ShoWin;       //短窗口
    public short ValWin;      //有效值
    public short TrigValu;      //触发值
    public short EndWin;       //结束窗口
    public short ValiValu;      //结束有效值
    public short MaxLen;      //事件最大长度
    public short EndValu;       //结束低电平值
}
